/*
 * Checks that HelpStore keeps its balance at zero or above, and that saveBalance stores it so a
 * new HelpStoreImpl reads it back.
 */
package com.torvolia.app.helppacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import com.torvolia.app.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpStoreImplTest {

    @Test
    public void theBalanceIsSavedAndNeverGoesBelowZero() {
        TestSupport.freshApp();
        Context context = RuntimeEnvironment.getApplication();
        HelpStore store = HelpFactory.obtainHelpStore(context);
        assertEquals(0, store.currentBalance());
        store.changeBalance(5);
        store.changeBalance(-2);
        // Saves 5 - 2 = 3 before attempting the change that is rejected.
        store.saveBalance(context);
        try {
            store.changeBalance(-4);
            fail("a balance below 0 was accepted");
        } catch (IllegalArgumentException expected) {
            // A change to 3 - 4 = -1 throws IllegalArgumentException and leaves the balance at 3.
            assertEquals(3, store.currentBalance());
        }
        // A new instance reads the saved 3 from storage.
        assertEquals(3, new HelpStoreImpl(context).currentBalance());
    }
}
