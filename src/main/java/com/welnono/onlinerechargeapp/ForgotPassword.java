package com.welnono.onlinerechargeapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welnono.services.GlobalConstant;

/**
 * Screen for requesting a password reset using a mobile number.
 */
public class ForgotPassword extends AppCompatActivity {

    EditText et_mobNo;
    Button b_back,b_send;
    String s_mobNo=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_otp);

        et_mobNo=(EditText)findViewById(R.id.elayout_otp_MOBNOed);
        b_back=(Button)findViewById(R.id.blayout_otp_BACKbt);
        b_send=(Button)findViewById(R.id.blayout_otp_SENDbt);
        et_mobNo.setImeOptions(EditorInfo.IME_ACTION_DONE);

        b_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Back starts LoginActivity directly and finishes this activity, so it is not left
                // in the back stack.
                Intent iback = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(iback);
                finish();
            }
        });

        b_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                s_mobNo=et_mobNo.getText().toString();
                //CHECKING FOR INTERNET
                if (GlobalConstant.isNetworkAvailable(getApplicationContext())) {

                    // Only an empty field is handled. A non-empty number currently triggers no
                    // request.
                    if(s_mobNo.length()==0){

                        Toast.makeText(getApplicationContext(),"Enter mobile number.",Toast.LENGTH_SHORT).show();

                    }


                }
                else
                {
                    CustomData.customDialogDisplay(ForgotPassword.this, "No internet connection.");
                }

            }
        });


    }
}
