/*
 * A manual test that starts a one-shot socket server on port 9807 in a background thread, then
 * uses HttpCommService with its defaults (POST, platform charset, no proxy) to send "Test" to it
 * with a wait of 10000. The server accepts one connection, never reads or answers it, and holds it
 * open while printing a dot each second. As a result, the client always waits on a server that
 * gives no reply.
 */
package com.obmerex.emp.comm.http;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Date;

public class TestHttp implements Runnable
{
    private static int SOCKET_PORT = 9807;

    private static int SOCKET_TIMEOUT = 20000;
    
    public static void main(String args[])
    {
        // The server thread is started before the request so that a listener can be on the port.
        Thread thread = new Thread(new TestHttp());
        thread.start();

        
        HttpCommService httpService = new HttpCommService();
        httpService.setHttpURL("http://127.0.0.1:9807/");
        try
        {
            httpService.sendAndWait("Test", 10000);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void run()
    {
        System.out.println("Start server.");
        ServerSocket server = null;
        Socket client = null;
        try
        {
            server = new ServerSocket(SOCKET_PORT);
            System.out.println("Server created.");
            System.out.println("Listen on " + SOCKET_PORT + ".");
        }
        catch (SocketException se)
        {
            System.out.println(se.toString());
            se.printStackTrace();
            // Ends the whole JVM when the port cannot be bound, so main's request never runs.
            System.exit(1);
        }
        catch (IOException ie)
        {
            System.out.println(ie.toString());
            ie.printStackTrace();
            System.exit(1);
        }

        try
        {
            // associate a socket and server socket             
            client = server.accept();
            System.out.println("---------------\nNew connection");

            System.out.println(new Date());
            System.out.println(client.getInetAddress().toString() + ":" + client.getPort());
            int iCount = 0;
            // The loop breaks once iCount reaches 201, so the connection stays open for about 201
            // seconds without a reply being sent.
            while(true)
            {
                Thread.sleep(1000);
                System.out.print(".");
                iCount ++;
                if(iCount > 200)
                    break;
            }
            
            client.close();
            server.close();
        }
        catch (Exception e)
        {
            System.out.println(e.toString());
            e.printStackTrace();
            // Only the accepted client socket is closed on this path.
            if (client != null)
            {
                try
                {
                    client.close();
                }
                catch (Exception ee)
                {
                }
            }
        }
        
    }
}
