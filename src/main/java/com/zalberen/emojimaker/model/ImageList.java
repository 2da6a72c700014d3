package com.zalberen.emojimaker.model;

import java.util.ArrayList;

/**
 * The images of one subcategory as three parallel lists: index i of each list describes one item
 * (its comma-separated layer images, its grid thumb and its colour code).
 */
public class ImageList {
    public ArrayList<String> imageNames = new ArrayList<>();
    public ArrayList<String> imageThumbs = new ArrayList<>();
    public ArrayList<String> colorCodes = new ArrayList<>();
}
