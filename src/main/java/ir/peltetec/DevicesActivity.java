package ir.peltetec;

import androidx.appcompat.app.AppCompatActivity;

public class DevicesActivity extends AppCompatActivity {
}
