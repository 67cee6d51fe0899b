package app.account;

import account.AccountManager;

/**
 * Another name the session layer gives AccountManager.
 */
public final class AccountState extends AccountManager {

    private AccountState() {
    }
}
