package com.SoldeBex.Shared;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;

/**
 *
 * Monitor memory on the heap, and using the runtime characteristics of the application
 *
 */

public class MemoryMonitor {

    Runtime runtime;
    MemoryMXBean memoryBean;



    /**
     * Access to the MemoryMonitor based on the singleton design pattern
     */

    protected static MemoryMonitor instance = null;

    /**
     * Encoded text used in the printed output
     */

    private static final String[] STRINGS;

    // Decodes the strings used by this class
    static {
        String[] strings = new String[18]; java.util.Arrays.fill(strings, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        int segmentLength = 15;
        int position = -1;
        int key = 98;
        boolean lastPart = false;
        while (encoded.length() > 0) {
            position++;
            char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 49;
                        break;
                    case 1:
                        mask = 54;
                        break;
                    case 2:
                        mask = 24;
                        break;
                    case 3:
                        mask = 117;
                        break;
                    case 4:
                        mask = 10;
                        break;
                    case 5:
                        mask = 27;
                        break;
                    default:
                        mask = 97;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();
            position += segmentLength;
            if (position < encodedLength) {
                segmentLength = encoded.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            segmentLength = 15;
            position = -1;
            key = 77;
            lastPart = true;
        }
        STRINGS = strings;
    }


    /**
     * Singleton access method
     *
     * @return reference or null
     */

    public static MemoryMonitor singleton(){

        /**
         * Execute a try block
         */

        try {

            /**
             * Allocate the instance if it doesn't exist
             */

            if (instance == null){
                instance = new MemoryMonitor();
            }

            /**
             * Return the instance
             */

            return instance;
        }
        /**
         * Catch and print any exceptions
         */

        catch (Exception e){
            e.printStackTrace();
        }

        /**
         * On exception, return null
         */

        return null;
    }

    /**
     * Constructor, intended to be invoked only by the singleton access method
     */

    protected MemoryMonitor(){
        try {
            // Get the runtime parameters
            runtime = Runtime.getRuntime();
            // Get the memory usage on the heap
            memoryBean = ManagementFactory.getMemoryMXBean();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Get used memory on the heap (bytes)
     *
     * @return number of bytes
     */

    public long used_bean(){
        try {
            return memoryBean.getHeapMemoryUsage().getUsed();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Get used memory on runtime (bytes)
     *
     * @return number of bytes
     */

    public long used_runtime(){
        try {

            // Get the total memory available in the runtime environment

            long memory_total = runtime.totalMemory();

            // Get the free memory in the runtime environment

            long memory_free  = runtime.freeMemory();

            // The used memory is the difference between these two parameters

            long memory_used = memory_total - memory_free;

            // Return the used memory

            return memory_used;


        }
        catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Print status to standard out
     *
     * @param tab
     */

    public void print_bean(String tab){
        /**
         * Execute a try block
         */

        try {

            /**
             * Get the heap usage
             */

            MemoryUsage heapUsage = memoryBean.getHeapMemoryUsage();

            /**
             * Heap usage : header
             */

            System.out.println(tab + STRINGS[1]);

            /**
             * Heap usage : INIT
             */

            System.out.println(tab + STRINGS[13] + heapUsage.getInit() / (1024*1024) + STRINGS[7] );

            /**
             * Heap usage : USED
             */

            System.out.println(tab + STRINGS[6] + heapUsage.getUsed() / (1024*1024) + STRINGS[3]);

            /**
             * Heap usage : COMMITTED
             */

            System.out.println(tab + STRINGS[0] + heapUsage.getCommitted()/ (1024*1024) + STRINGS[3]);

            /**
             * Heap usage : MAX
             */

            System.out.println(tab + STRINGS[17] + heapUsage.getMax()/(1024*1024) + STRINGS[3]);

            /**
             * Get the non-heap usage
             */

            MemoryUsage nonheapUsage = memoryBean.getNonHeapMemoryUsage();

            /**
             * Non-heap usage : header
             */

            try {
                System.out.println(tab + STRINGS[9]);

                /**
                 * Non-heap usage : INIT
                 */

                System.out.println(tab + STRINGS[10] + nonheapUsage.getInit() / (1024 * 1024) + STRINGS[3]);

                /**
                 * Non-heap usage : USED
                 */

                System.out.println(tab + STRINGS[12] + nonheapUsage.getUsed() / (1024 * 1024) + STRINGS[3]);

                /**
                 * Non-heap usage : COMMITTED
                 */

                System.out.println(tab + STRINGS[4] + nonheapUsage.getCommitted() / (1024 * 1024) + STRINGS[3]);

                /**
                 * Non-heap usage : max
                 */

                System.out.println(tab + STRINGS[11] +

                        (nonheapUsage.getMax() == -1 ? STRINGS[15] :

                        nonheapUsage.getMax() / (1024*1024) + STRINGS[3])

                );
            }
            catch (Exception e){
                throw e;
            }
        }
        /**
         * Catch and print any exceptions
         */

        catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Print status to standard out
     *
     * @param tab
     */

    public void print_runtime(String tab){
        /**
         * Execute a try block
         */

        try {

            // Get the maximum memory parameter (-Xmx)

            long maxRuntime = runtime.maxMemory();

            // Get the total memory available in the runtime environment

            long totalRuntime = runtime.totalMemory();

            // Get the free memory in the runtime environment

            long freeRuntime  = runtime.freeMemory();

            // The used memory is the difference between these two parameters

            long usedRuntime = totalRuntime - freeRuntime;

            // Print to standard out

            System.out.println(tab + STRINGS[5]);
            System.out.println(tab + STRINGS[2] + maxRuntime      / (1024 * 1024) + STRINGS[3]);
            System.out.println(tab + STRINGS[8] + totalRuntime    / (1024 * 1024) + STRINGS[3]);
            System.out.println(tab + STRINGS[16] + freeRuntime     / (1024 * 1024) + STRINGS[3]);
            System.out.println(tab + STRINGS[14] + usedRuntime     / (1024 * 1024) + STRINGS[3]);


        }
        /**
         * Catch and print any exceptions
         */

        catch (Exception e){
            e.printStackTrace();
        }

    }

}
