/*
 * Bridges the game's local messages and the payment SDK. The singleton registers for message 311
 * when it is built, parses each billing request, records its price and item id, and starts a
 * payment. Results go back to the game as message 312, carrying a result code, a status string and
 * an order or item id. initialize must supply the activity before a payment object is created,
 * because updateIggPayment builds that object with m_Activity. onActivityResult forwards activity
 * results to the payment helper, and terminate drops the payment object.
 */
package com.syvitia.poker2;

import android.content.Intent;
import android.util.Log;

import com.android.trivialdrives.util.Purchase;
import com.syvitia.engine.platform.GameActivity;
import com.syvitia.engine.platform.network.IMsgHandler;
import com.syvitia.engine.platform.network.MsgMgr;
import com.syvitia.engine.platform.network.ProtocolMsg;
import com.syvitia.engine.platform.utils.RawDataInputStream;
import com.syvitia.libmsg.localmsg.Client;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.google.IGGPayment;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Currency;

public class HandlerBilling extends IMsgHandler
{
	public static final String	TAG	= "HandlerBilling";
	/**
	 * Status strings for the response's string field. Failure strings get the failure type or a
	 * note appended, e.g. "2 IGG_GATEWAY".
	 */
	public static final String NO_ERROR = "0";
	public static final String ERR_NOT_AVAILABLE = "1";
	public static final String ERR_FAILED = "2";
	
	/**
	 * Eager singleton: the constructor registers with MsgMgr, so message 311 is routed here as
	 * soon as the class is loaded.
	 */
	private static HandlerBilling s_Instance = new HandlerBilling();
	
	private Poker2			m_Activity			= null;
	
	private IGGPayment		m_IggPayment		= null;
	/**
	 * Set by onRequestBilling before each pay call and read by the asynchronous callbacks: the
	 * price feeds the purchase log, and the item id feeds the cancel response.
	 */
	private float 			m_priceEn			= 0f;
	private String			m_pcId				= null;
	/**
	 * Keeps the last ids and key passed to updateIggPayment, so initialize can rebuild the payment
	 * object for a newly supplied activity.
	 */
	public IggPaymentCache	m_IggPaymentCache	= null;
	
	public static HandlerBilling getInstance()
	{
		return s_Instance;
	}
	
	public HandlerBilling()
	{
		// 注册消息处理函数
		MsgMgr.getInstance().registerMessage(311, this, "onRequestBilling");
	}
	
	/**
	 * The activity is cast to Poker2, so any other GameActivity subclass fails here with
	 * ClassCastException.
	 */
	public boolean initialize(GameActivity activity)
	{
		m_Activity = (Poker2) activity;
		
		// 释放旧的billing
		disposeIggPayment();
		
		// 应用缓存，重新初始化billing
		if (m_IggPaymentCache != null)
		{
			// The rebuild happens only if updateIggPayment ran earlier. Otherwise m_IggPayment
			// stays null and billing requests are answered with ERR_NOT_AVAILABLE.
			updateIggPayment(m_IggPaymentCache.gameId, m_IggPaymentCache.iggId, m_IggPaymentCache.androidPaymentKey);
		}
		
		return true;
	}
	
	/**
	 * Caches the arguments first. It then either creates a payment object and attaches the
	 * listener, or, if one exists, updates its ids in place, so each payment object gets one
	 * listener.
	 */
	public void updateIggPayment(String gameId, String iggId, String androidPaymentKey)
	{
		// 缓存gameid和iggid
		m_IggPaymentCache = new IggPaymentCache();
		m_IggPaymentCache.gameId = gameId;
		m_IggPaymentCache.iggId = iggId;
		m_IggPaymentCache.androidPaymentKey = androidPaymentKey;
		
		// 更新m_IggPayment相关参数
		IGGSDK.sharedInstance().setPaymentKey(androidPaymentKey);
		if (m_IggPayment == null)
		{
			// Uses m_Activity, so initialize must have run before the first call.
			m_IggPayment = new IGGPayment(m_Activity, gameId, iggId);
			
			m_IggPayment.initialize(new IGGPayment.IGGPurchaseListener() {
				
				@Override
				public void onIGGPurchaseStartingFinished(IGGException mCriticalErrorCode) {
					if (mCriticalErrorCode.isOccurred()) {
						
					}
				}
				
				// 异步响应 --  result is billing start listener
				@Override
				public void onIGGPurchasePreparingFinished(IGGException mCriticalErrorCode) {
					if (!mCriticalErrorCode.isOccurred()) {
						// billing start is succeeded
						Log.d("PDbilling", "iggpayment setup succeeded");
					} else {
						Log.d("PDbilling", "iggpayment setup failed");
					}
				}

				@Override
				public void onIGGPurchaseFinished(
						IGGException mCriticalErrorCode, Purchase purchased, IGGPaymentGatewayResult result) {
					// Success response: RESULT_SUCCESS, status NO_ERROR and the order id. The
					// price from the latest request is then logged to app events as USD.
					Client.MsgLocBillingResponse.Builder builder = Client.MsgLocBillingResponse
							.newBuilder();
					builder.setResult(Client.MsgLocBillingResponse.RESULT_BILLING.RESULT_SUCCESS);
					builder.setStrResult(HandlerBilling.NO_ERROR);
					builder.setStrPcId(purchased.getOrderId());
					
					Client.MsgLocBillingResponse msgResponse = builder.build();
					MsgMgr.getInstance().sendMessage(
							new ProtocolMsg(312,
									msgResponse));
					
					Log.d("PDbilling", "onIGGPurchaseFinished purchaseState==IGGPayment.PurchaseState.CURRENT_PURCHASE");
					m_Activity.fbAppEventslogger.logPurchase(BigDecimal.valueOf(m_priceEn), Currency.getInstance("USD"));
				}

				@Override
				public void onIGGPurchaseFailed(IGGException ex, IGGPayment.IGGPurchaseFailureType failureType, Purchase purchase) {
					if ( null != purchase )
					{
						purchase.getSku();
					}
					
					if (failureType == IGGPayment.IGGPurchaseFailureType.IGG_GATEWAY) {
						Client.MsgLocBillingResponse.Builder builder = Client.MsgLocBillingResponse
								.newBuilder();
						builder.setResult(Client.MsgLocBillingResponse.RESULT_BILLING.RESULT_FAILED);
						builder.setStrResult(HandlerBilling.ERR_FAILED + " " + failureType.toString());
						if ( null != purchase )
						{
							builder.setStrPcId(purchase.getOrderId());
						}
						
						Client.MsgLocBillingResponse msgResponse = builder.build();
						MsgMgr.getInstance().sendMessage(
								new ProtocolMsg(312,
										msgResponse));
						Log.d("PDbilling", "onIGGPurchaseFailed purchaseState==IGGPayment.PurchaseState.CURRENT_PURCHASE");
					}
					else if (failureType == IGGPayment.IGGPurchaseFailureType.IAB_PURCHASE) {
						Client.MsgLocBillingResponse.Builder builder = Client.MsgLocBillingResponse
								.newBuilder();
						builder.setResult(Client.MsgLocBillingResponse.RESULT_BILLING.RESULT_RREVIOUS_RESUBMIT_FAIL);
						builder.setStrResult(HandlerBilling.ERR_FAILED + " " + failureType.toString());
						if ( null != purchase )
						{
							builder.setStrPcId(purchase.getOrderId());
						}
						
						Client.MsgLocBillingResponse msgResponse = builder.build();
						MsgMgr.getInstance().sendMessage(
								new ProtocolMsg(312,
										msgResponse));
						Log.d("PDbilling", "onIGGPurchaseFailed purchaseState==IGGPayment.PurchaseState.PREVIOUS_PURCHASE_RESUBMIT");
					}
					else if (failureType == IGGPayment.IGGPurchaseFailureType.IAB_CANCELED) {
						Client.MsgLocBillingResponse.Builder builder = Client.MsgLocBillingResponse
								.newBuilder();
						builder.setResult(Client.MsgLocBillingResponse.RESULT_BILLING.RESULT_CANCELED);
						builder.setStrResult(HandlerBilling.NO_ERROR);
						// A cancel reports the requested item id, not an order id, with status
						// NO_ERROR.
						builder.setStrPcId(m_pcId);
						
						Client.MsgLocBillingResponse msgResponse = builder.build();
						MsgMgr.getInstance().sendMessage(
								new ProtocolMsg(312,
										msgResponse));
	                    Log.d("PDbilling", "onIGGPurchaseCanceled");						
					}
					else if (failureType == IGGPayment.IGGPurchaseFailureType.IAB_SETUP) {
						Client.MsgLocBillingResponse.Builder builder = Client.MsgLocBillingResponse
								.newBuilder();
						builder.setResult(Client.MsgLocBillingResponse.RESULT_BILLING.RESULT_UNSUPPORT);
						builder.setStrResult(HandlerBilling.ERR_FAILED + " " + failureType.toString());
						if ( null != purchase )
						{
							builder.setStrPcId(purchase.getOrderId());
						}
						
						Client.MsgLocBillingResponse msgResponse = builder.build();
						MsgMgr.getInstance().sendMessage(
								new ProtocolMsg(312,
										msgResponse));
						Log.d("PDbilling", "onIGGPurchaseFailed purchaseState==IGGPayment.PurchaseState.IAB_SETUP");
					}
				}
			});
		}
		else
		{
			// The existing payment object is reused; only the key and ids change, and the original
			// listener stays attached.
			IGGSDK.sharedInstance().setPaymentKey(androidPaymentKey);
			m_IggPayment.setGameId(gameId);
			m_IggPayment.setIggId(iggId);
		}
	}
	
	public void terminate()
	{
		disposeIggPayment();
	}
	
	/**
	 * The field is set to null only after finalize returns. If finalize throws, the stack trace is
	 * printed and the old reference is kept.
	 */
	private void disposeIggPayment()
	{
		try
		{
			if (m_IggPayment != null)
			{
				m_IggPayment.finalize();
				m_IggPayment = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * MsgMgr calls this by the name registered in the constructor, so renaming it breaks the
	 * routing. If parsing throws IOException, the trace is printed and no response is sent.
	 */
	public void onRequestBilling(int msgId, RawDataInputStream dataReader)
	{
		try
		{
			Client.MsgLocBillingRequest msg = Client.MsgLocBillingRequest.parseFrom(dataReader.getData());
			if (msg != null)
			{
				if (m_IggPayment != null)
				{
					Log.d("PDbilling", "onRequestBilling m_IggPayment != null");
					// The price and item id are stored before pay so the later callbacks see this
					// request's values. A second request before the callback overwrites them.
					m_priceEn = msg.getPriceEn();
					m_pcId = msg.getStrItemId();
					m_IggPayment.pay(msg.getStrItemId());
				}
				else
				{
					// With no payment object, the request is answered at once with RESULT_FAILED
					// and "1(iggpayment is null)".
					Client.MsgLocBillingResponse.Builder mbuilder = Client.MsgLocBillingResponse
							.newBuilder();
					mbuilder.setResult(Client.MsgLocBillingResponse.RESULT_BILLING.RESULT_FAILED);
					mbuilder.setStrResult(HandlerBilling.ERR_NOT_AVAILABLE + "(iggpayment is null)");
					
					Client.MsgLocBillingResponse msgResponse = mbuilder.build();
					MsgMgr.getInstance().sendMessage(
							new ProtocolMsg(312,
									msgResponse));
					Log.d("PDbilling", "onRequestBilling m_IggPayment == null");
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true only when the helper handled the result. It returns false when there is no
	 * payment object, no helper, or the payment is not available, leaving the result to the
	 * caller.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (null != m_IggPayment &&
			null != m_IggPayment.getIABHelper() &&
			m_IggPayment.isAvailable()) {
			return m_IggPayment.getIABHelper().handleActivityResult(requestCode, resultCode, data);
		}
		
		return false;
	}
	
	// iggpayment cache definition
	class IggPaymentCache
	{
		public String	gameId;
		public String	iggId;
		public String	androidPaymentKey;
	}
}
