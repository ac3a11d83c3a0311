/*
 * Runs as a timeout task for the session passed in: when run, it checks the session's u flag, and
 * if that is set it logs a timeout, calls the session's a with EventType.DATA_TIMEOUT, writes
 * "ping time out" into n when n exists, then calls b.
 */
package anet.channel.c;

import anet.channel.entity.EventType;

/**
 * ping超时处理
 */
final class i implements Runnable {

	final  a session;
	i(a session){
		this.session = session;
	}

	@Override
	public final void run() {
		if(session.u) {
			anet.channel.util.a.d("awcn.TnetSpdySession", "send msg time out!", session.m, "pingUnRcv:", session.u);
			try {
				session.a(EventType.DATA_TIMEOUT);
				if (session.n != null) {
					session.n.d = "ping time out";
				}
				session.b();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
