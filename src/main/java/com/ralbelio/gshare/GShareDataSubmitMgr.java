/*
 * Logs share events through GShareBaseUtility.doLogger. Both methods lock the one instance, so a
 * message stored by setMsg is attached to the next startupDataSubmit and then cleared, and is
 * never printed twice.
 */
package com.ralbelio.gshare;

import com.ralbelio.gshare.util.GShareBaseUtility;

/**
 * 分享事件上报: reports each event code, with the message set before it, through the SDK's
 * logger.
 */
public class GShareDataSubmitMgr
{
	/**
	 * Created eagerly, so getInstance never returns null.
	 */
	private static final GShareDataSubmitMgr INSTANCE = new GShareDataSubmitMgr();

	private String m_strMsg = null;

	private GShareDataSubmitMgr()
	{
	}

	public static GShareDataSubmitMgr getInstance()
	{
		return INSTANCE;
	}

	/**
	 * The message of the next event reported.
	 */
	public synchronized void setMsg(String msg)
	{
		m_strMsg = msg;
	}

	/**
	 * Reports the event and clears the message.
	 */
	public synchronized void startupDataSubmit(String code)
	{
		// With no message set, only the code is printed; for example, code "3" logs "share event
		// submit, code: 3".
		GShareBaseUtility.doLogger("share event submit, code: " + code + (null == m_strMsg ? "" : ", msg: " + m_strMsg));
		m_strMsg = null;
	}
}
