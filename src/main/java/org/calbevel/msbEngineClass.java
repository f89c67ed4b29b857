/*
 * Groups students under a class name; classes sort by that name, and the student list is kept by
 * reference, so adding students to it later changes this class.
 */
package org.calbevel;

import java.util.List;

class msbEngineClass implements Comparable<msbEngineClass>
{
    // Constructor
    msbEngineClass( String ClassName, List<msbEngineStudent> Students )
    {
        mClassName = ClassName;
        mStudents = Students;
    }

    @Override
    public int compareTo( msbEngineClass another ) {
        return mClassName.compareTo( another.mClassName );
    }

    // Fields
    final String              mClassName;   // Class name
    final List<msbEngineStudent> mStudents;   // List of students
}
