package com.dorrovo.model;

import com.google.gson.annotations.SerializedName;

/**
 * The user record answered by GET /foundry/user/{user_id}, with the same keys as the user object
 * of the login answer. password is the lower-case MD5 hex of the user's password.
 */
public class Profile {
  /**
   * email is read here but EditProfile has no email key, so a profile edit cannot change it. Keys
   * missing from the answer stay null.
   */
  @SerializedName("email")
  private String email = null;

  @SerializedName("first_name")
  private String firstName = null;

  @SerializedName("last_name")
  private String lastName = null;

  @SerializedName("phone")
  private String phone = null;

  @SerializedName("postal_code")
  private String postalCode = null;

  @SerializedName("password")
  private String password = null;


  public String getEmail() {
    return email;
  }

  public String getFirstName() {
    return firstName;
  }

  public String getLastName() {
    return lastName;
  }

  public String getPhone() {
    return phone;
  }

  public String getPostalCode() {
    return postalCode;
  }

  public String getPassword() {
    return password;
  }

}
