package ir.peltetec;

import androidx.appcompat.app.AppCompatActivity;

public class SignActivity extends AppCompatActivity {
}
