package com.icatch.wificam.customer;

import com.icatch.wificam.customer.type.ICatchEvent;

/**
 * Stand-in for the SunPlus camera SDK's (com.icatch.wificam) event listener.
 */
public interface ICatchWificamListener {
    void eventNotify(ICatchEvent event);
}
