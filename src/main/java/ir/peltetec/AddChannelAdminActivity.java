package ir.peltetec;

import androidx.appcompat.app.AppCompatActivity;

public class AddChannelAdminActivity extends AppCompatActivity {
}
