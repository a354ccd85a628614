package com.nordetia.jubaosdk.shell.cashier.payment;

import com.nordetia.jubaosdk.common.entity.OrderEntity;

/** Pays one order through one channel (made by PaymentFactory). */
public interface ChannelPayer {
    void pay(OrderEntity order);
}
