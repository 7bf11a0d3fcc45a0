/*
 * Builds every web service endpoint URL from one base address, which is read from the
 * "phonebook.api" system property with a built-in default. The file also collects the request
 * parameter and response field names used with those services.
 */
package com.apps.phonebookireland.utils;

public class Constant {

    //    Api Components
    private static String APIBaseURL = System.getProperty("phonebook.api", "https://directory-service.example/api/");
    /**
     * Each endpoint is concatenated once, when the class loads. Changing the property later has no
     * effect, and the base must end with "/" because names are appended directly.
     */
    public static String getCategoryList = APIBaseURL + "getCategoryList";
    public static String getCategoryWiseListing = APIBaseURL + "getCategoryWiseListing";
    public static String CategorySearch = APIBaseURL + "CategorySearch";
    public static String RecordsSearch = APIBaseURL + "RecordsSearch";
    public static String Add_rating = APIBaseURL + "Add_rating";
    public static String Add_user = APIBaseURL + "add_user";

    public static String User_login = APIBaseURL + "user_login";
    public static String User_login_external = APIBaseURL + "user_login_external";
    public static String Forgot_password = APIBaseURL + "forgot_password";

    public static String View_profile = APIBaseURL + "view_profile";
    public static String edit_profile = APIBaseURL + "edit_profile";

    public static String LoginScreen;

    /**
     * These are the names used for form parameters and JSON fields. Each value equals its
     * constant's name, so a key and its constant can be searched interchangeably.
     */
    public interface WebServiceParam {

        String API = "API";
        String fk_category = "fk_category";
        String record_id = "record_id";
        String success = "success";
        String message = "message";

        String records_search = "records_search";
        String get_category_wise_listing = "get_category_wise_listing";
        String get_category_list = "get_category_list";
        String get_phonebook_record = "get_phonebook_record";
        String var_rating = "var_rating";

        String var_username = "var_username";
        String var_image = "var_image";
        String var_password = "var_password";
        String var_rpassword = "var_rpassword";
        String var_registertype = "var_registertype";
        String var_email = "var_email";
        String var_phone = "var_phone";

        String logintype = "logintype";
        String rname = "rname";
        String int_glcode = "int_glcode";
        String register_type = "register_type";
        String chr_logintype = "chr_logintype";

        String forgot_password = "forgot_password";

        String old_password = "old_password";
        String new_password = "new_password";
        String view_profile_data = "view_profile_data";



    }

    /**
     * This is the text to show in place of a missing value.
     */
    public static String notAvailable = "N/A";

    /**
     * These are the method names accepted by the CallWebService constructor, which compares them
     * case-insensitively.
     */
    public interface method {
        String GET = "GET";
        String POST = "POST";
    }

}
