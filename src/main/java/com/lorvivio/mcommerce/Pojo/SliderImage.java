/*
 * Holder for one slider entry: an image URL, a description, an id and a link. build fills it from
 * a JSON object using chained setters.
 */
package com.lorvivio.mcommerce.Pojo;

import org.json.JSONObject;

public class SliderImage
{
    private String imageUrl;
    private String description;
    private String id;
    private String link;

    public String getImageUrl()
    {
        return imageUrl;
    }

    public SliderImage setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
        return this;
    }

    public String getDescription()
    {
        return description;
    }

    public SliderImage setDescription(String description)
    {
        this.description = description;
        return this;
    }

    public String getLink()
    {
        return link;
    }

    public SliderImage setLink(String link)
    {
        this.link = link;
        return this;
    }

    public String getId()
    {
        return id;
    }

    public SliderImage setId(String id)
    {
        this.id = id;
        return this;
    }

    /**
     * Fills the instance the caller passes in and returns that same instance; it does not create a
     * new one. The reads go in the order image, id, _description, link. The first missing key
     * throws out of build, and the fields set before it stay set on the passed object.
     */
    public static SliderImage build(SliderImage image, JSONObject json_object) throws Exception
    {
        return image.setImageUrl(json_object.getString("image"))
                .setId(json_object.getString("id"))
                .setDescription(json_object.getString("_description"))
                .setLink(json_object.getString("link"));
    }
}
