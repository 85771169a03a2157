package com.syrilin.kjsam.com.fairtaxi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

/**
 * Shows the saved passenger details; changes are made through EditProfileOneActivity from the
 * menu.
 */
public class ProfileActivity extends Activity {
    Context _context;
    EditText fname;
    EditText email;
    public static final String Name = "fname";
    public static final String Email = "email";
    SharedPreferences pref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#6461AB")));
        _context = this;
        // Same preferences file that Passenger.setPassenger writes to.
        pref = _context.getSharedPreferences("Passenger", Context.MODE_PRIVATE);
        fname= (EditText) findViewById(R.id.profileFname);
        email=(EditText)findViewById(R.id.profileEmail);
        EditText contactno=(EditText)findViewById(R.id.profileContact);
        EditText lname=(EditText)findViewById(R.id.profilelname);

        //get shared preferrence values
        fname.setText(pref.getString("fName",null));
        // The keys must match Passenger's exactly, including the lowercase "email" and the
        // "fName"/"lName" spelling.
        email.setText(pref.getString("email",null));
        contactno.setText(pref.getString("ContactNo",null));
        lname.setText(pref.getString("lName",null));


    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.profilemenu, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        // There is no return after starting the editor, so the call also falls through to the
        // superclass handler.
        if(id==R.id.editDetails){
            Intent intent=new Intent(this,EditProfileOneActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }
}
