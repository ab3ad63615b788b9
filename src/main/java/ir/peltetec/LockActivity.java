package ir.peltetec;

import androidx.appcompat.app.AppCompatActivity;

public class LockActivity extends AppCompatActivity {
}
