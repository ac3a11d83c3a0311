package com.obbelor.wisdomeducation.base;

import android.app.Application;
import android.net.Uri;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.obbelor.wisdomeducation.bean.ChatMessageBean;
import com.obbelor.wisdomeducation.bean.MessageBean;
import com.obbelor.wisdomeducation.bean.OSInfo;
import com.obbelor.wisdomeducation.utils.SharedPreferencesUtils;
import com.obbelor.wisdomeducation.utils.event.ChatBaseEventImpl;
import com.obbelor.wisdomeducation.utils.event.ChatTransDataEventImpl;
import com.obbelor.wisdomeducation.utils.event.MessageQoSEventImpl;

import net.openmob.mobileimsdk.android.ClientCoreSDK;
import net.openmob.mobileimsdk.android.conf.ConfigEntity;

import org.xutils.DbManager;
import org.xutils.db.sqlite.SqlInfoBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.ArrayList;

/**
 * The application: the local database (chat messages and conversation rows), the IM client and
 * its event listeners, the push service, and the state the contact choosers share.
 */
public class BaseApplication extends Application {

    private static final String DB_NAME = "wisdom_education.db";
    private static final int DB_VERSION = 1;

    /**
     * Key of the IM application at the chat server.
     */
    private static final String IM_APP_KEY = "wisdomeducation";
    /**
     * The chat server listens at the host and port number of the saved server address ("server"),
     * over UDP; this port is used when that address names none.
     */
    public static final int DEFAULT_IM_PORT = 7901;

    private static BaseApplication instance;

    /**
     * People picked in the contact choosers; the choosers work on this same list.
     */
    public ArrayList<OSInfo> imgResId = new ArrayList<>();
    /**
     * Mode of the open contact chooser (its isSingle), null when none is open.
     */
    public String type;

    private DbManager dbManager;

    private boolean isInitMobileIMSDK = false;
    private final ChatBaseEventImpl chatBaseListener = new ChatBaseEventImpl();
    private final ChatTransDataEventImpl transDataListener = new ChatTransDataEventImpl();
    private final MessageQoSEventImpl messageQoSListener = new MessageQoSEventImpl();

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        x.Ext.init(this);
        // The push service gives the device id the login sends (WelcomeActivity reads it).
        PushServiceFactory.init(this);
    }

    /**
     * The app's database, with the tables of ChatMessageBean and MessageBean created on first use.
     */
    public DbManager getDbManager() {
        if (dbManager == null) {
            DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                    .setDbName(DB_NAME)
                    .setDbVersion(DB_VERSION);
            DbManager db = x.getDb(daoConfig);
            try {
                db.execNonQuery(SqlInfoBuilder.buildCreateTableSqlInfo(db.getTable(ChatMessageBean.class)));
                db.execNonQuery(SqlInfoBuilder.buildCreateTableSqlInfo(db.getTable(MessageBean.class)));
            } catch (DbException e) {
                e.printStackTrace();
            }
            dbManager = db;
        }
        return dbManager;
    }

    /**
     * The listener of received IM data; a chat screen registers itself on it.
     */
    public ChatTransDataEventImpl getTransDataListener() {
        return transDataListener;
    }

    /**
     * The listener of IM login and link events.
     */
    public ChatBaseEventImpl getChatBaseListener() {
        return chatBaseListener;
    }

    /**
     * The listener of IM delivery (QoS) events.
     */
    public MessageQoSEventImpl getMessageQoSListener() {
        return messageQoSListener;
    }

    /**
     * Points the IM client at the chat server saved now (the address may have changed since the
     * last call) and starts it, once, with the app's listeners.
     */
    public void initMobileIMSDK() {
        ConfigEntity.appKey = IM_APP_KEY;
        Uri server = Uri.parse(SharedPreferencesUtils.getParam(this, "server", "").toString());
        ConfigEntity.serverIP = server.getHost();
        ConfigEntity.serverUDPPort = server.getPort() < 0 ? DEFAULT_IM_PORT : server.getPort();
        if (!isInitMobileIMSDK) {
            ClientCoreSDK.getInstance().init(this);
            ClientCoreSDK.getInstance().setChatBaseEvent(chatBaseListener);
            ClientCoreSDK.getInstance().setChatTransDataEvent(transDataListener);
            ClientCoreSDK.getInstance().setMessageQoSEvent(messageQoSListener);
            isInitMobileIMSDK = true;
        }
    }

    /**
     * Drops the running IM client and starts a fresh one (with the address saved now), ready for
     * the next login.
     */
    public void resetInitFlag() {
        ClientCoreSDK.getInstance().release();
        isInitMobileIMSDK = false;
        initMobileIMSDK();
    }
}
