/*
 * Holds a passenger's profile fields in memory and persists them to the private "Passenger"
 * SharedPreferences file. Callers fill the fields through setters, then call setPassenger to write
 * them all in one commit. getPassenger reads the stored values back into a map and never looks at
 * the in-memory fields. The same keys are read directly by ProfileActivity.
 */
package com.syrilin.kjsam.com.fairtaxi;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class Passenger {
    private  String PassengerID;
    private  String ContactNo;
    private String fName;
    private String lName;
    private String Email;
    private String Image;
    private  String PasPushToken;

    /**
     * Used only to open the preferences file; the editor created in the constructor is reused by
     * every setPassenger call.
     */
    Context _context;
    SharedPreferences.Editor editor;
    SharedPreferences pref;

    public Passenger(Context context){
        this._context=context;
        pref = this._context.getSharedPreferences("Passenger", Context.MODE_PRIVATE);
        editor= pref.edit();

    }

    /**
     * Writes all seven fields, including ones never set. A null value passed to putString removes
     * that key instead of storing it.
     */
    public void setPassenger(){
        editor.putString("PassengerID", this.getPassengerID());
        editor.putString("ContactNo", this.getContactNo());
        editor.putString("fName", this.getfName());
        editor.putString("lName", this.getlName());
        // Stored under lowercase "email", the key ProfileActivity reads.
        editor.putString("email", this.getEmail());

        editor.putString("Image", this.getImage());
        editor.putString("PasPushToken",this.getPasPushToken());
        // commit changes
        editor.commit();

    }

    /**
     * A missing key gives a null map value. The map has no email entry even though setPassenger
     * stores one, so email must be read from pref directly.
     */
    public HashMap<String,String> getPassenger(){
        HashMap<String,String> d = new HashMap<String, String>();
        d.put("PassengerID",pref.getString("PassengerID",null));
        d.put("ContactNo",pref.getString("ContactNo",null));
        d.put("fName",pref.getString("fName",null));
        d.put("lName",pref.getString("lName",null));
        d.put("Image",pref.getString("Image",null));
        d.put("PasPushToken",pref.getString("PasPushToken",null));
        return d;
    }

    public String getPassengerID() {
        return PassengerID;
    }

    public void setPassengerID(String passengerID) {
        PassengerID = passengerID;
    }
    public void setEmail(String EmailAddress) {
        Email =EmailAddress;
    }
    public String getContactNo() {
        return ContactNo;
    }

    public void setContactNo(String contactNo) {
        ContactNo = contactNo;
    }

    public String getfName() {
        return fName;
    }

    public String getEmail() {
        return Email;
    }

    public void setfName(String fName) {

        this.fName = fName;
    }

    public String getlName() {
        return lName;
    }

    public void setlName(String lName) {
        this.lName = lName;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getPasPushToken() {
        return PasPushToken;
    }

    public void setPasPushToken(String pasPushToken) {
        PasPushToken = pasPushToken;
    }
}
