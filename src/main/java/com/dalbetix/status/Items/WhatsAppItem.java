package com.dalbetix.status.Items;

/**
 * The test code compares getImg with File.getAbsolutePath of the status file.
 */
public class WhatsAppItem {

    /**
     * A local file path, not a URL.
     */
    private String img;

    public WhatsAppItem(String img) {
        this.img = img;
    }

    public String getImg() {
        return img;
    }
}
