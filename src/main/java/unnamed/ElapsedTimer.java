/*
 * Runs on its own thread and, once started, rewrites a progress bar's string every second with the
 * elapsed time as HH:MM:SS. It keeps each digit as a char and carries by hand instead of
 * formatting a number. stopTimer raises the flag that ends the loop and returns elapsed
 * milliseconds. finish also wakes the sleeping thread and joins it, so no tick reaches the bar
 * after it returns.
 */
package unnamed;

import javax.swing.JProgressBar;

public class ElapsedTimer extends Thread {
    
    public JProgressBar bar;
    /**
     * Set by stopTimer and read by run once per tick; the loop ends at the first check after it is
     * set.
     */
    public boolean stopped = false;
    public long startTime;
    
    public ElapsedTimer(JProgressBar bar) {
        super("");
        this.bar = bar;
    }
    
    public final long stopTimer() {
        stopped = true;
        // Measured from when run began, not from construction.
        return System.currentTimeMillis() - startTime;
    }
    
    /** Stops the clock and waits until it has stopped, so that it no longer writes to the bar */
    public final long finish() {
        long time = stopTimer();
        // Wakes the one-second sleep at once; run's catch swallows the interruption, and the loop
        // then sees stopped and exits.
        interrupt();
        try {
            join();
        } catch(InterruptedException x) {}
        return time;
    }
    
    public final void run() {
        startTime = System.currentTimeMillis();
        
        char s2, s1, m2, m1, h2, h1;
        // s1 is the units of seconds and s2 the tens, likewise m1/m2 and h1/h2; each digit is
        // written into sb only when it changes.
        s2 = s1 = m2 = m1 = h2 = h1 = '0';
        
        StringBuffer sb = new StringBuffer("00:00:00");
        
        while(!stopped) {
            try {
                // The display counts sleeps, not wall time, so it can fall behind the millisecond
                // value stopTimer returns.
                Thread.sleep(1000);
                
                // Carry chain, e.g. from 00:59:59: s1 9→0, s2 5→0, m1 9→0, m2 5→0, h1 0→1, giving
                // 01:00:00; hours wrap from 99 back to 00.
                if(s1 == '9') {
                    s1 = '0';
                    
                    if(s2 == '5') {
                        s2 = '0';
                        
                        if(m1 == '9') {
                            m1 = '0';
                            
                            if(m2 == '5') {
                                m2 = '0';
                                
                                if(h1 == '9') {
                                    h1 = '0';
                                    
                                    if(h2 == '9') {
                                        h2 = '0';
                                    } else {
                                        h2++;
                                    }
                                    
                                    sb.setCharAt(0, h2);
                                } else {
                                    h1++;
                                }
                                
                                sb.setCharAt(1, h1);
                            } else {
                                m2++;
                            }
                            
                            sb.setCharAt(3, m2);
                        } else {
                            m1++;
                        }
                        
                        sb.setCharAt(4, m1);
                    } else {
                        s2++;
                    }
                    
                    sb.setCharAt(6, s2);
                } else {
                    s1++;
                }
                
                sb.setCharAt(7, s1);
                
                bar.setString(sb.toString());
            } catch(Exception x) {}
        }
    }
    
}
