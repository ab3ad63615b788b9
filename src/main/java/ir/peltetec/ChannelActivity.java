package ir.peltetec;

import androidx.appcompat.app.AppCompatActivity;

public class ChannelActivity extends AppCompatActivity {
}
