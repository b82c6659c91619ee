/*
 * Gson fills these objects by reflection, using the SerializedName keys of the JSON, and a key
 * missing from the answer leaves its field null. Latitude and longitude arrive as text, so a
 * caller must parse them before using them as numbers.
 */
package model;

import com.google.gson.annotations.SerializedName;

/**
 * One geocoder answer (a search hit or a reverse lookup): coordinates as strings, the display
 * name and the address parts.
 */
public class GeocodeResponse {

    /**
     * Kept as text, exactly as the JSON gives it.
     */
    @SerializedName("lat")
    private String lat;

    @SerializedName("lon")
    private String lon;

    @SerializedName("display_name")
    private String displayName;

    @SerializedName("address")
    private Address address;

    public String getLat() {
        return lat;
    }

    public String getLon() {
        return lon;
    }

    /**
     * The place name for display, as one string.
     */
    public String getDisplayName() {
        return displayName;
    }

    public Address getAddress() {
        return address;
    }

    /**
     * Address parts of the answer. A place usually sets only one of city, town and village, so a
     * caller that wants a locality has to check them in turn.
     */
    public static class Address {

        /**
         * Every part here may be null when the answer leaves it out.
         */
        @SerializedName("road")
        private String road;

        @SerializedName("house_number")
        private String houseNumber;

        @SerializedName("city")
        private String city;

        @SerializedName("town")
        private String town;

        @SerializedName("village")
        private String village;

        @SerializedName("suburb")
        private String suburb;

        @SerializedName("county")
        private String county;

        @SerializedName("state")
        private String state;

        @SerializedName("country")
        private String country;

        @SerializedName("postcode")
        private String postcode;

        public String getRoad() {
            return road;
        }

        public String getHouseNumber() {
            return houseNumber;
        }

        public String getCity() {
            return city;
        }

        public String getTown() {
            return town;
        }

        public String getVillage() {
            return village;
        }

        public String getSuburb() {
            return suburb;
        }

        public String getCounty() {
            return county;
        }

        public String getState() {
            return state;
        }

        public String getCountry() {
            return country;
        }

        public String getPostcode() {
            return postcode;
        }
    }
}
