package anet.channel.c;

import anet.channel.entity.EventType;

/**
 * ping超时处理
 */
final class i implements Runnable {

	final  a a_3;
	i(a session){
		this.a_3 = session;
	}

	@Override
	public final void run() {
		// Acts only if u is still set when this timeout fires; any exception below is caught and
		// printed.
		if(a_3.u) {
			anet.channel.util.a.d("awcn.TnetSpdySession", "send msg time out!", a_3.m, "pingUnRcv:", a_3.u);
			try {
				a_3.a(EventType.DATA_TIMEOUT);
				if (a_3.n != null) {
					a_3.n.d = "ping time out";
				}
				a_3.b();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
