/*
 * Turns a JSON object, or its text, into a list of ItemsExtraOfferObject, one per element of the
 * "offer" array. The name, description, id and photo_url of each offer are copied from the
 * element's nested "offer" object. Text that fails to parse is printed and leaves the list empty,
 * and a missing "offer" array also leaves it empty.
 */
package com.pelrotor.eventyalibrary.array_builders;

import com.pelrotor.eventyalibrary.common_objects.ItemsExtraOfferObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceOffersArrayBuilder {
    private ArrayList<ItemsExtraOfferObject> offerCollection;

    public PlaceOffersArrayBuilder(String jsonString) {
        this.offerCollection = new ArrayList<ItemsExtraOfferObject>();
        try {
            JSONObject menuObject = new JSONObject(jsonString);
            // Parsing runs only if the text is valid JSON; otherwise the collection stays as the
            // empty list created above.
            this.parseOffer(menuObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public PlaceOffersArrayBuilder(JSONObject menuObject) {
        this.offerCollection = new ArrayList<ItemsExtraOfferObject>();
        this.parseOffer(menuObject);
    }

    private void parseOffer(JSONObject menuObject) {
        JSONArray offers = menuObject.optJSONArray("offer");

        if (offers != null) {
            for (int i = 0; i < offers.length(); i++) {
                ItemsExtraOfferObject placeOffer = new ItemsExtraOfferObject();
                // optJSONObject returns null when the element has no nested "offer" object.
                JSONObject offerJson = offers.optJSONObject(i).optJSONObject("offer");

                // An element without a nested offer still adds an offer with no fields set, so the
                // list length matches the array length. Example: three elements, one of them
                // without "offer", give three entries, one of them unfilled.
                if(offerJson != null) {
                    placeOffer.setName(offerJson.optString("name"));
                    placeOffer.setDescription(offerJson.optString("description"));
                    placeOffer.setId(offerJson.optString("id"));
                    placeOffer.setPhotoUrl(offerJson.optString("photo_url"));
                }

                this.offerCollection.add(placeOffer);
            }
            this.setOfferCollection(this.offerCollection);
        }
    }

    public ArrayList<ItemsExtraOfferObject> getOfferCollection() {
        return this.offerCollection;
    }

    public void setOfferCollection(ArrayList<ItemsExtraOfferObject> offerCollection) {
        this.offerCollection = offerCollection;
    }

}
