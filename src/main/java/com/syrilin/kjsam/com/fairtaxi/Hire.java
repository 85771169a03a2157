package com.syrilin.kjsam.com.fairtaxi;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class Hire {
    private String PassengerID;
    private String pickupLat;
    private String pickupLong;
    private String pickupAddress;
    private String VehicaleType;
    private String DriverID;
    private String DriverToken;

    SharedPreferences.Editor editor;
    SharedPreferences pref;

    public Hire(Context context){
        pref = context.getSharedPreferences("Hire", Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public void setHire(){
        editor.putString("PassengerID", PassengerID);
        editor.putString("pickupLat", pickupLat);
        editor.putString("pickupLong", pickupLong);
        editor.putString("pickupAddress", pickupAddress);
        editor.putString("VehicaleType", VehicaleType);
        editor.putString("DriverID", DriverID);
        editor.putString("DriverToken", DriverToken);
        editor.commit();
    }

    public HashMap<String,String> getHire(){
        HashMap<String,String> d = new HashMap<String, String>();
        for (String key : new String[]{"PassengerID", "pickupLat", "pickupLong", "pickupAddress", "VehicaleType", "DriverID", "DriverToken"}) {
            d.put(key, pref.getString(key, null));
        }
        return d;
    }

    public void setPassengerID(String passengerID) {
        PassengerID = passengerID;
    }

    public void setPickupLat(String pickupLat) {
        this.pickupLat = pickupLat;
    }

    public void setPickupLong(String pickupLong) {
        this.pickupLong = pickupLong;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public void setVehicaleType(String vehicaleType) {
        VehicaleType = vehicaleType;
    }

    public void setDriverID(String driverID) {
        DriverID = driverID;
    }

    public void setDriverToken(String driverToken) {
        DriverToken = driverToken;
    }
}
