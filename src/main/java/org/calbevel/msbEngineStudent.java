package org.calbevel;

class msbEngineStudent implements Comparable<msbEngineStudent>
{
    // Constructor
    msbEngineStudent( int StudendIdx, String Name, int Grade )
    {
        mStudendIdx = StudendIdx;
        mName = Name;
        mGrade = Grade;
    }

    @Override
    public int compareTo( msbEngineStudent another ) {
        return mName.compareTo( another.mName );
    }

    // Fields
    final int mStudendIdx;    // Student index
    final String mName;       // Student name
    final int mGrade;         // Student grade

}
