package com.dorrovo.batterycharger;

/**
 * purpose of this interface is to keep all the generic constants 
 * and variables in one place which are used across application 
 * which also helps in using same variable across different activity
 *
 */
public interface IDataPassKey {

    /** constant value to define when we need to reset the end point */
    int RESET = 0;
    
    /** constant value to define when we need to set up the end point */
    int SET = RESET + 1;
    
    /**
     * Keys for values passed between activities; both sides must use the same constant.
     */
    String EMAIL = "email_address";
    
    String PASSWORD = "password";
    
    String IS_ACTIVATION_ACTIVITY = "isActivationActivity";
    
    String BATTERY_CHARGER_SINGLE_OBJECT = "battery_charger_single_object";
    
    /** device online information */
    String DEVICE_ONLINE = "device_online";
    
    /**
     * Holds one of ZERO_DEVICES, ONE_DEVICE, MULTIPLE or NULL_DEVICE, which run 0, 1, 2 and 3.
     */
    String DEVICE_CASE = "device_case";    
  /** this tells that user have not added any device yet */
  int ZERO_DEVICES = 0;
  /** this tells that user have added only one device yet */
  int ONE_DEVICE = ZERO_DEVICES + 1;
  /** this tells that user have added multiple device yet */
  int MULTIPLE = ZERO_DEVICES + 2;
  
  /** Special case where a null device is associated with the charger */
  int NULL_DEVICE = MULTIPLE + 1 ;
  
  /**
   * Key for a device id passed between screens.
   */
  String DEVICE_ID = "device_id";

}
