// Plain stand-in for the game's account and payment SDK (com.syvitia.sdk): the payment gateway's
// answer to a finished purchase.
package com.syvitia.sdk.payment.bean;

public class IGGPaymentGatewayResult {
}
