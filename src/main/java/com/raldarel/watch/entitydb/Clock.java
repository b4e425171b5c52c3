/*
 * ORMLite table clock with only a watchID column and no id field.
 */
package com.raldarel.watch.entitydb;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "clock")
public class Clock {
    @DatabaseField
    public String watchID;
}
