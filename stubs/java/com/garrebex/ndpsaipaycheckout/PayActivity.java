package com.garrebex.ndpsaipaycheckout;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garrebex.ndpsaipaycheckout.databinding.ActivityPayBinding;

/**
 * Stand-in for the payment gateway's checkout (a billing service, not rebuilt here). It shows the
 * pay layout and answers unpaid: result 2, which the caller reports as "Transaction Cancelled!".
 * Only a test's own call to {@link #paid(String)} makes it answer RESULT_OK with a "response".
 */
public class PayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityPayBinding binding = ActivityPayBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setResult(2);
    }

    public void paid(String response) {
        setResult(RESULT_OK, new Intent().putExtra("response", response));
        finish();
    }
}
