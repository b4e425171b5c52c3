/*
 * ORMLite table not_disturb with only a watchID column and no id field.
 */
package com.raldarel.watch.entitydb;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "not_disturb")
public class NotDisturb {
    @DatabaseField
    public String watchID;
}
