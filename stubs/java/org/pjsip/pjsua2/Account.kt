// Stand-in for the SIP library's Account and AccountConfig (a PJSUA2-like API, see Endpoint.kt). The stand-in
// exchange takes calls from any account, so there is nothing to register.
package org.pjsip.pjsua2

class AccountConfig {
    var idUri: String = ""
}

open class Account {
    fun create(cfg: AccountConfig) {}

    /** Ends this account's calls still going. */
    fun shutdown() {
        Exchange.calls.filter { it.account === this }.forEach { it.end() }
    }
}
