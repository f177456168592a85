package com.tencent.ysdk.module.pay;

/**
 * What the game buys a goods item with: the goods token URL from its backend and the product id.
 */
public class PayBuyGoodsPara {
    public String goodsTokenUrl;
    public String prodcutId;
}
