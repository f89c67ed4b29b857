/*
 * Holds one student parsed from the account reply: an index taken from reply order, a name, and a
 * grade that is -1 when missing; students sort by name, case-sensitively.
 */
package org.calbevel;

class msbEngineStudent implements Comparable<msbEngineStudent>
{
    // Constructor
    msbEngineStudent( int StudentIdx, String Name, int Grade )
    {
        mStudentIdx = StudentIdx;
        mName = Name;
        mGrade = Grade;
    }

    @Override
    public int compareTo( msbEngineStudent another ) {
        return mName.compareTo( another.mName );
    }

    // Fields
    final int mStudentIdx;    // Student index
    final String mName;       // Student name
    final int mGrade;         // Student grade

}
