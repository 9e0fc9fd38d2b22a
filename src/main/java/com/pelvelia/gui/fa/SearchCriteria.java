/*
 * Turns a search pattern with an optional leading or trailing asterisk into a file-name filter
 * that ignores case. The constructor strips the asterisks and records a match kind, and
 * getFileFilter returns an inner filter that tests names against the stripped text. For example,
 * "new*" becomes a prefix test on "new", "*.txt" a suffix test on ".txt", and "*log*" a contains
 * test on "log".
 */
package com.pelvelia.gui.fa;

import java.io.File;
import java.io.FileFilter;

public class SearchCriteria {

private String crit = "";
private int type = -1;
public static int STARTS_WITH = 1;
public static int ENDS_WITH = 2;
public static int LIKE = 3;

    public SearchCriteria(String crit) throws Exception{
        if(crit.startsWith("*") && crit.endsWith("*")){
            type = LIKE;
            // "**" alone leaves nothing to match and is refused.
            if(crit.length() == 2) throw new Exception("invalid search string");
            this.crit = crit.substring(1,crit.length() - 1);
        }else if(crit.startsWith("*") && !crit.endsWith("*")){
            type = ENDS_WITH;
            if(crit.length() == 1) throw new Exception("invalid search string");
            this.crit = crit.substring(1,crit.length());
        }else if(!crit.startsWith("*") && crit.endsWith("*")){
            type = STARTS_WITH;
            if(crit.length() == 1) throw new Exception("invalid search string");
            this.crit =crit.substring(0,crit.length() - 1);
        }else{
            // A pattern without asterisks is also a contains test, so an empty pattern matches
            // every name, because indexOf("") returns 0.
            type = LIKE;
            this.crit = crit;
        }
    }

    public String getSearchString(){
        return crit;
    }

    public FileFilter getFileFilter()
    {
        if(type == ENDS_WITH)
        {
            System.out.println("Returning ends with");
            return new EndsWith();
        }
        if(type == STARTS_WITH)
        {
            System.out.println("Returning starts with");
            return new StartsWith();
        }
        if(type == LIKE)
        {
            System.out.println("Returning like");
            return new Like();
        }
        // Every constructor branch either sets one of the three kinds or throws, so a constructed
        // object does not reach this line.
        return null;
    }

    class StartsWith implements FileFilter {
        public boolean accept(File f){
            // Both sides are lowercased on each call, so "New.TXT" passes the filter for "new*".
            if(f.getName().toLowerCase().startsWith(crit.toLowerCase()))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    class EndsWith implements FileFilter {
        public boolean accept(File f){
           if(f.getName().toLowerCase().endsWith(crit.toLowerCase()))
           {
               return true;
           }
           else
           {
               return false;
           }
        }
    }

    class Like implements FileFilter {
        public boolean accept(File f){
           if(f.getName().toLowerCase().indexOf(crit.toLowerCase()) != -1)
           {
               return true;
           }
           else
           {
               return false;
           }
        }
    }


    public static void main(String args[]) throws Exception{
    }
}
