/*
 * Holds the category table used to build an avatar, as string arrays in which index i of each one
 * describes the same category, pre-filled with twelve defaults. CategoryLoader replaces these
 * arrays wholesale with server data. computeOffsets turns the per-category layer counts into start
 * positions in a flat layer list, so it must run after layerCounts is set.
 */
package com.zalberen.emojimaker.model;

import java.util.ArrayList;

public class CategoryData {
	public String[] viewTypes = {"HalfView","HalfView","HalfView","HalfView","HalfView","HalfView","HalfView","HalfView","HalfView","FullView","HalfView","BgView"};
	public String[] names = {"Face","Skin Color","Eye","Eye Brow","Eye Brow Color","Nose","Lip","Hair","Hair Color","Dress","Goggle","Background"};
	public String[] subCategoryIds = {"1", "0", "2", "3", "0", "4", "5", "6", "0", "7", "8", "9"};
	/**
	 * Drawing-order position for each category; entries can repeat, as index 1 shares position 3
	 * with index 0.
	 */
	public String[] layerPositions = {"3","3","4","5","5","6","7","8","8","2","9","1"};
	public String[] categoryTypes = {"Image","Color","Image","Image","Color","Image","Image","Image","Color","Image","Image","Image"};
	/**
	 * Each entry is read with Integer.parseInt in computeOffsets, so every entry must be a decimal
	 * integer or that call throws NumberFormatException.
	 */
	public String[] layerCounts = {"1","1","1","1","1","1","1","1","1","3","1","1"};
	public String[] imageNames = {"http://emoji-service.example/AvatarMaker/SubCategoryImages/1_8b6e0cb0-8fc7-439a-97dc-1dc3e4ad6a1a_f7.png","Null","http://emoji-service.example/AvatarMaker/SubCategoryImages/1_f83f2f1e-5877-4c90-af84-dc4459a9a5f4_e50.png","http://emoji-service.example/AvatarMaker/SubCategoryImages/1_51361427-ebc5-47e9-9bc7-330b40fc8954_eb53.png","Null","http://emoji-service.example/AvatarMaker/SubCategoryImages/1_d0fdc644-f161-4d86-a840-37f8e348ab12_n17.png","http://emoji-service.example/AvatarMaker/SubCategoryImages/1_75818f82-39e7-4ee8-b750-251edc656965_l23.png","Null","http://emoji-service.example/AvatarMaker/SubCategoryImages/1_37e9cdbe-f506-42c3-9290-46429fad0a3c_h146.png","Null","http://emoji-service.example/AvatarMaker/SubCategoryImages/1_bf22d3f6-98c0-4479-a0b6-9a25f582e279_empty_main.png","http://emoji-service.example/AvatarMaker/SubCategoryImages/1_bf22d3f6-98c0-4479-a0b6-9a25f582e279_empty_main.png","Null","http://emoji-service.example/AvatarMaker/SubCategoryImages/1_bf22d3f6-98c0-4479-a0b6-9a25f582e279_empty_main.png","Null","http://emoji-service.example/AvatarMaker/SubCategoryImages/1_fb841d2f-0c5f-4de0-b7f5-e7b4ea931f72_dress-181-3.png","http://emoji-service.example/AvatarMaker/SubCategoryImages/1_bf22d3f6-98c0-4479-a0b6-9a25f582e279_empty_main.png","http://emoji-service.example/AvatarMaker/SubCategoryImages/1_c2d82fe3-0d55-47f1-9ff3-ece64b3845d4_flatecolor.png","http://emoji-service.example/AvatarMaker/SubCategoryImages/1_bf22d3f6-98c0-4479-a0b6-9a25f582e279_empty_main.png"};
	public ArrayList<Integer> offsets = new ArrayList<Integer>();
	
	/**
	 * Running layer total. computeOffsets adds to it without resetting it, so on a fresh instance
	 * it starts at 0 and ends at the sum of layerCounts.
	 */
	public int nextOffset = 0;

	// Stores, per category, the index of its first layer in the flat layer list
	public void computeOffsets() {
		// Empties any earlier results so that offsets holds exactly one entry per layerCounts
		// element.
		offsets.clear();
		for(int i=0;i<layerCounts.length;i++) {
			offsets.add(nextOffset);
			// Adds layerCounts[i] to nextOffset. With the defaults, indexes 0 to 8 get offsets 0
			// to 8, the three-layer index 9 gets 9, index 10 gets 12 and index 11 gets 13, and
			// nextOffset ends at 14.
			for(int j=0;j<Integer.parseInt(layerCounts[i]);j++) {
				nextOffset++;
			}
		}
	}

}
