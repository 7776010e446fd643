package com.tortetec.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Options the NTK camera offers. list_continue_shot holds its burst (continuous shot) choices;
 * while it is empty the mode picker hides the burst tile.
 */
public class ProfileItem {
    public static List<String> list_continue_shot = new ArrayList<String>();
}
