/*
 * Plain holder for a named group and its items; CategoryItem is a non-static inner class.
 */
package com.soltevel.app.car.entity;

import java.util.List;

public class CategoryGroup {
    public String icon;
    public String groupName;
    public String groupId;

    public List<CategoryItem> items;

    public class CategoryItem {
        public String itemId;
        public String itemName;
    }
}
