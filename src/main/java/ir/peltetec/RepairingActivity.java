package ir.peltetec;

import androidx.appcompat.app.AppCompatActivity;

public class RepairingActivity extends AppCompatActivity {
}
