package com.renvinia.android.iap

/**
 * The store a subscription was last bought in, as the licence server reports it in <store>.
 */
enum class Store(val code: Int) {
    UNKNOWN(0),
    CLZ(1),
    PLAY_STORE(2),
    APP_STORE(3);

    companion object {
        /**
         * Codes the app does not know map to UNKNOWN.
         */
        fun getStoreForCode(code: Int): Store {
            return values().firstOrNull { it.code == code } ?: UNKNOWN
        }
    }
}
