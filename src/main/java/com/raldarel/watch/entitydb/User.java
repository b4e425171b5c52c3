/*
 * ORMLite row for a signed-in user, keyed by userID, with a stored latitude and longitude.
 */
package com.raldarel.watch.entitydb;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "user")
public class User {
    @DatabaseField(id = true)
    public String userID;
    @DatabaseField
    public double latitude;
    @DatabaseField
    public double longitude;
}
