/*
 * Walks an object graph by reflection and returns an indented text dump together with an estimated
 * size in bytes. The public entry starts the walk with an empty identity set. The private
 * recursion adds each object to that set on entry and removes it on exit, so the set holds only
 * the objects on the current path. Arrays are walked element by element, other objects field by
 * field up the superclass chain. Only primitive values add to the size, through getSize;
 * references and nulls add 0.
 */
package it.garlevan.app.queuemetrics.test;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/** Prints out the structure of an object
 */
public class ObjectDumper
{


    static public ObjInf dumpObject( Object  o, int level )
    {
        // An identity-based set compares with == and System.identityHashCode, so two equal but
        // distinct objects stay apart and the dumped objects' own equals and hashCode are never
        // called.
        return dumpObject( o, level, Collections.newSetFromMap( new IdentityHashMap<Object, Boolean>() ) );
    }

    /**
     * onPath holds the objects being walked above this one; one met again there is a cycle, and
     * is shown as such instead of being walked again.
     */
    static private ObjInf dumpObject( Object  o, int level, Set<Object> onPath )
    {
        // Counts primitive sizes only, summed over this object and everything reached below it.
        int iSize       = 0;
        int iLevel      =   level;
        
        if( o==null ) return mkInf( 0,"NULL" );
        // add returns false when the object is already an ancestor on the current path, so a
        // self-reference ends here instead of recursing without end.
        if( !onPath.add( o ) ) return mkInf( 0,"CYCLE" );
        
        StringBuffer    sb  =   new StringBuffer();
        
        Class           clazz   =   o.getClass();
        
        if( clazz.isArray() )
        {
            Class           clComp = clazz.getComponentType();
            sb.append( spacer( iLevel )   ).append( "Array of: ").append( clazz.getName() );
            
            ObjInf        inf;
            for( int i=0;i<Array.getLength( o );i++ )
            {
                sb.append( spacer( iLevel )).append( "[").append( i ).append("] ");
                Object item  =   Array.get( o,i );
                
                // Nested arrays recurse even when the element is null, and the recursion then
                // reports NULL. Primitive elements come back boxed from Array.get and are sized by
                // the component type: an int[3] adds 3 × 4 = 12 bytes.
                if( clComp.isArray() ) inf   =   dumpObject( item, iLevel+1, onPath );
                else                   if( item==null )        inf   =   mkInf( 0, "##NULL##" );
                                       else if( clComp.isPrimitive() )  inf = mkInf( getSize( clComp   ), "" + item );
                                       else                             inf   =   dumpObject( item   , iLevel+1, onPath );
                
                iSize+= inf.size;
                sb.append( inf.desc );
            }
        }
        else
        {
            // Object's superclass is null, so the loop ends after Object. getDeclaredFields
            // returns only the fields one class declares, so each level prints its own header and
            // fields.
            while( clazz !=null )
            {
                sb.append( spacer( iLevel ) ).append( "Object Type: '"  ).append( clazz.getName() ).append( "'" );
            
                Field       fields[]    =   clazz.getDeclaredFields();
                Field       actFld;
                Class       fldType;
                
                ObjInf      inf;
                
                for( int i=0;i<fields.length;i++ )
                {
                    actFld   = fields[i];
                    // A static field belongs to the class, not to this object.
                    if( Modifier.isStatic( actFld.getModifiers() ) ) continue;
                    // Needed to read private fields. Where a module does not open them (the JDK's
                    // own classes), get() fails with IllegalAccessException.
                    actFld.trySetAccessible();
                    fldType  =   actFld.getType();
                    
                    sb.append( spacer( iLevel ) ).append( "-" ).append( actFld.getName() );
                    sb.append( " (Type: ").append(  fldType.toString() ).append( "): ");
                    
                    try
                    {
                        if( fldType.isPrimitive() )
                        {
                            // get boxes the primitive, so string concatenation prints its value.
                            inf  = mkInf( getSize( fldType ), "" + actFld.get( o ) );
                        }
                        else
                        {
                            inf  = dumpObject( actFld.get( o ), iLevel+1, onPath );
                        }
                        
                        iSize+= inf.size;
                        sb.append( inf.desc );
                    }
                    catch( IllegalAccessException e)
                    {
                        // A field that can't be read adds no size and no value, only this marker.
                        sb.append( " --- IllegalAccessException " );
                    }
                }
                
                clazz   =   clazz.getSuperclass();
            }
        }
        
        // Removing on exit keeps the set to ancestors only. An object shared by two sibling fields
        // is therefore dumped, and its size counted, once under each.
        onPath.remove( o );
        return mkInf( iSize, sb.toString() );
    }
    
    /**
     * Each call starts a new line, then adds two spaces per level and a bar: level 2 gives a
     * newline, four spaces and "|".
     */
    public static String spacer( int level )
    {
        StringBuffer sb = new StringBuffer();
        sb.append( "\n" );
        for( int i=0;i<level;i++ )  sb.append( "  " );
        sb.append( "|" );
        return sb.toString();
    }
    
    public static ObjInf mkInf( int size, String desc )
    {
        ObjInf  x = new ObjInf();
        x.size  =   size;
        x.desc  =   desc;
        return x;
    }
    
    /** Returns the size of a base data type in bytes
     */
    public static int getSize( Class  clazz )
    {
        if( clazz.equals( boolean.class )   ) return 1;
        if( clazz.equals( char.class    )   ) return 1;
        if( clazz.equals( byte.class    )   ) return 1;
        
        if( clazz.equals( short.class   )   ) return 4;
        if( clazz.equals( int.class     )   ) return 4;
        
        if( clazz.equals( long.class    )   ) return 8;
        if( clazz.equals( float.class   )   ) return 8;
        if( clazz.equals( double.class  )   ) return 8;
        
        if( clazz.equals( void.class    )   ) return 4;
        
        return 4;   // For unrecognized data types
    }
    
    
    /**
     * Pairs an accumulated size with the text built for one value or subtree.
     */
    static class ObjInf
    {
        int             size  =   0;
        String          desc  =   "";
        
        
        public  String toString()
        {
            return "Size: " + size + "\n" + desc;
        }
    }
}
