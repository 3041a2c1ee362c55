// Stand-in for the ad library com.dallavan.core: told when the exit dialog (AdBuilder) is confirmed.
package com.dallavan.core;

public interface AdCloseListener {
    void onClose();
}
