/*
 * Holds the single stored auth record: account, token and app key.
 */
package com.zenteno.account.data;

import com.zenteno.core.orm.IDColumn;

public class Auth extends IDColumn {
    public String account;
    public String token;
    public String appKey;
}
