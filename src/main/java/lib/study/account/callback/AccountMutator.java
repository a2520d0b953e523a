/*
 * Changes the current account in place; returns whether it changed anything.
 */
package lib.study.account.callback;

import com.elnoren.study.account.model.MsAccount;

public interface AccountMutator {
    boolean update(MsAccount account);
}
