/*
 * ORMLite table family_member with only a watchID column and no id field.
 */
package com.raldarel.watch.entitydb;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "family_member")
public class FamilyMember {
    @DatabaseField
    public String watchID;
}
