package com.belrebex.db.poi.cache;

/**
 * Levenshtein distance: the fewest single-character inserts, deletes and substitutions turning one
 * string into the other, e.g. "kitten" to "sitting" is 3. All three methods compute the same
 * value.
 */
public class EditDistance
{
    private static final int MAX_LINE_LEN = 256;

    private static int get(int[][] pOrigin, int nCol, int nRow)
    {
        return pOrigin[nCol][nRow];
    }

    private static void set(int[][] pOrigin, int nCol, int nRow, int nValue)
    {
        pOrigin[nCol][nRow] = nValue;
    }

    private static int minimum(int a, int b, int c)
    {
        int min = a;

        if ( min > b )
        {
            min = b;
        }

        if ( min > c )
        {
            min = c;
        }

        return min;
    }

    public static int distanceByMatrix(String str1, String str2)
    {
        /*
         * handle the string turn to null string, return the length of another string.
         */
        if (str1 == null || str1.length() == 0)
        {
            // Null counts as empty: both null or empty gives 0, otherwise the other string's
            // length.
            return (str2 == null ? 0 : str2.length());
        }

        if (str2 == null || str2.length() == 0)
        {
            return str1.length();
        }

        /*
         * normal algorithm
         */
        char s1_i, s2_i;
        int nAbove, nLeft, nDiag, nCost, nDist;

        // Cell [i][j] holds the distance between the first i chars of str1 and the first j chars
        // of str2; memory is (len1+1)*(len2+1) ints.
        int[][] pArray = new int[str1.length() + 1][str2.length() + 1];

        // initialize top row and left column
        for ( int nCol = 0; nCol <= str1.length(); nCol++)
        {
            set(pArray, nCol, 0, nCol);
        }
        for ( int nRow = 0; nRow <= str2.length(); nRow++)
        {
            set(pArray, 0, nRow, nRow);
        }

        // now fill in the middle of the array
        for ( int nCol = 1; nCol <= str1.length(); nCol++)
        {
            s1_i = str1.charAt(nCol-1);
            for ( int nRow = 1; nRow <= str2.length(); nRow++)
            {
                s2_i = str2.charAt(nRow-1);
                // Matching characters carry the diagonal value over at no cost.
                nCost = (s1_i == s2_i ) ? 0 : 1;

                nAbove = get(pArray, nCol - 1, nRow );
                nLeft = get(pArray, nCol, nRow - 1);
                nDiag = get(pArray, nCol - 1, nRow - 1);

                set(pArray, nCol, nRow, minimum(nAbove + 1, nLeft + 1, nDiag
                        + nCost));
            }
        }

        // get result
        nDist = get(pArray, str1.length(), str2.length());
        return nDist;
    }

    public static int distanceByArray(String str1, String str2)
    {
        /*
         * handle the string turn to null string, return the length of another string.
         */
        if (str1 == null || str1.length() == 0)
        {
            return (str2 == null ? 0 : str2.length());
        }

        if (str2 == null || str2.length() == 0)
        {
            return str1.length();
        }

        /*
         * normal algorithm
         */
        char s1_i, s2_i;
        int nAbove, nLeft, nDiag, nCost, nDist;

        // Keeps a single row of len2+1 ints, overwritten in place for each character of str1.
        int[] pArray = new int[str2.length() + 1]; // row

        int nValue;
        // initialize top row and left column
        for ( int i = 0; i < pArray.length; i++)
        {
            pArray[i] = i;
        }

        // get result
        for ( int i = 1; i <= str1.length(); i++)
        {
            // nDiag holds the previous row's value at j-1 before that cell is overwritten.
            nDiag = pArray[0];
            pArray[0] = i;
            
            s1_i = str1.charAt(i-1);
            for ( int j = 1; j <= str2.length(); j++)
            {
                s2_i = str2.charAt(j-1);
                nCost = (s1_i == s2_i) ? 0 : 1;

                nAbove = pArray[j];
                nLeft = pArray[j - 1];

                nValue = minimum(nAbove + 1, nLeft + 1, nDiag + nCost);
               
                // Must run before pArray[j] is overwritten, since this nAbove is the diagonal for
                // j+1.
                nDiag = nAbove;
                pArray[j] = nValue;
            }
        }

        // get result
        nDist = pArray[str2.length()];
        return nDist;
    }

    public static int distanceStatic(String str1, String str2)
    {
        /*
         * handle the string turn to null string, return the length of another string.
         */
        if (str1 == null || str1.length() == 0)
        {
            return (str2 == null ? 0 : str2.length());
        }

        if (str2 == null || str2.length() == 0)
        {
            return str1.length();
        }

        /*
         * normal algorithm
         */
        char s1_i, s2_j;
        int nAbove, nLeft, nDiag, nCost;

        // since the cache array in different sstring has different line, 
        // and change too often, so there is no way to init the array
        // we should think it over in two ways
        // 1. set special max_len to observe every string length, disadvantage is to wrong calculatons
        //    when there is a space-fullw complex word like "奇瑞捷达所电话"
        // 2. let the server calculate the infomation, which will occur time-consuming problems firstly identified.
        int[] pArray = new int[Math.max(MAX_LINE_LEN, str2.length() + 1)];
        
        int nValue;
        // initialize top row and left column
        for ( int i = 0; i <= str2.length(); i++)
        {
            // The buffer holds at least MAX_LINE_LEN (256) cells, more when str2 is longer;
            // cells past str2.length() are unused.
            pArray[i] = i;
        }

        // get result
        for ( int i = 1; i <= str1.length(); i++)
        {
            nDiag = pArray[0];
            pArray[0] = i;
            
            s1_i = str1.charAt(i-1);
            for ( int j = 1; j <= str2.length(); j++)
            {
                s2_j = str2.charAt(j-1);
                
                nCost = (s1_i == s2_j) ? 0 : 1;

                nAbove = pArray[j];
                nLeft = pArray[j - 1];

                nValue = minimum(nAbove + 1, nLeft + 1, nDiag + nCost);
               
                nDiag = nAbove;
                pArray[j] = nValue;
            }
        }

        // get result
        return pArray[str2.length()];
    }

    public static void main(String[] args)
    {
        for ( int i = 0; i < 200; i++)
        {
            String str1 = null, str2 = null;
            
            for ( int j = 0; j < 10; j++)
            {
                str1 = str1 + (char)(Math.random() * 26+ (int) 'a' ) ;
                str2 = str2 + (char)(Math.random() * 26+ (int) 'a' );
            }

            // Each line prints true when the two methods agree.
            System.out.println( distanceByArray(str1, str2) == distanceByMatrix(str1, str2 ) );
            System.out.println( distanceStatic(str1, str2) == distanceByMatrix(str1, str2) );
            System.out.println( );
            System.out.println( );
        }
    }

}
