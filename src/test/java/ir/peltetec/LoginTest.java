package ir.peltetec;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void launcherShowsNumberLoginWithSendDisabledUntilANumberIsTyped() throws Exception {
        Activity login = TestApp.launch();
        assertTrue(login instanceof SendActivity);
        View send = login.findViewById(R.id.login);
        assertEquals(View.VISIBLE, login.findViewById(R.id.input1).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.input_username).getVisibility());
        assertFalse(send.isEnabled());
        ((EditText) login.findViewById(R.id.edittext1)).setText("09121234567");
        assertTrue(send.isEnabled());
        ((EditText) login.findViewById(R.id.edittext1)).setText("");
        assertFalse(send.isEnabled());
    }
}
