package es.selbezo.eett.jcvs;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.netbeans.lib.cvsclient.CVSRoot;
import org.netbeans.lib.cvsclient.Client;
import org.netbeans.lib.cvsclient.admin.StandardAdminHandler;
import org.netbeans.lib.cvsclient.command.CommandAbortedException;
import org.netbeans.lib.cvsclient.command.CommandException;
import org.netbeans.lib.cvsclient.command.GlobalOptions;
import org.netbeans.lib.cvsclient.command.checkout.CheckoutCommand;
import org.netbeans.lib.cvsclient.commandLine.BasicListener;
import org.netbeans.lib.cvsclient.connection.AuthenticationException;
import org.netbeans.lib.cvsclient.connection.PServerConnection;

public class CVSUpdateServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor of the object.
     */
    public CVSUpdateServlet() {
        super();
    }

    /**
     * Initialization of the servlet. <br>
     *
     * @param config the config
     * @throws ServletException the servlet exception
     */
    public void init(ServletConfig config) throws ServletException {
        //do nothing
    }
    
    /**
     * The doGet method of the servlet. <br>
     * This method is called when a form has its tag value method equals to get.
     * 
     * @param request the request send to the servlet
     * @param response the response send by the servlet
     * @throws ServletException if an error occurred
     * @throws IOException if an error occurred
     */
    @Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
    {
    	System.out.println("CVSROOT: " + System.getenv("CVSROOT"));
        String cvsRootStr = System.getenv("CVSROOT") != null ? System.getenv("CVSROOT")
        		: ":pserver:cvsuser:CVS_PASSWORD@cvs.example:2401/cvs";
        CVSRoot cvsRoot = CVSRoot.parse(cvsRootStr);

        File appPath = new File(request.getServletContext().getRealPath("/"));
    	String path = appPath.getParent();
    	String impuesto = request.getParameter("estadistica");
    	String anno = request.getParameter("anno");
    	String tema = request.getParameter("tema");
    	String appName = "JRubikWeb_V1_1";
        String contextPath = request.getContextPath();
    	if(impuesto != null && anno != null && tema != null
    			&& isWithinModule(impuesto) && isWithinModule(anno) && isWithinModule(tema))
    	{
	    	try {
	        	checkOut(path, cvsRoot, appName + "/WEB-INF/queries/"+impuesto+"/"+anno+"/");
	        	checkOut(path, cvsRoot, appName + "/WEB-INF/classes/"+impuesto+"/"+anno+"/");
	        	checkOut(path, cvsRoot, appName + "/docs/"+impuesto+"/");
	        	checkOut(path, cvsRoot, appName + "/img/"+impuesto+"/");
	        	checkOut(path, cvsRoot, appName + "/Temas/"+tema+"/");
			} 
	    	catch (AuthenticationException ex) 
			{
				System.out.println("Error actualizando CVS");
				System.out.print(ex.getMessage());
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
	        finally
	        {
				response.sendRedirect(response.encodeRedirectURL(contextPath + "/indexDebug.jsp"));
	        }
        	return;
    	}
    	System.out.println("Error CVSUpdateServlet parametro nulo");
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		response.sendRedirect(response.encodeRedirectURL(contextPath + "/indexDebug.jsp"));
    }

    private static boolean isWithinModule(String relativePath)
    {
        for (String part : relativePath.split("[/\\\\]")) {
            if ("..".equals(part.trim())) {
                return false;
            }
        }
        return true;
    }
        
    private static void checkOut( String path, CVSRoot cvsRoot, String modulo ) throws AuthenticationException
    {
        PServerConnection connection = new PServerConnection( cvsRoot );
        
        try {
            connection.open();
        }
        catch (CommandAbortedException e) {
            e.printStackTrace();
            return;
        }

        // Create the client
        Client client = new Client(connection, new StandardAdminHandler());
        
        // Sets the directory where checkOut will occur
    	client.setLocalPath(path);
    	System.out.println("localPath: " + path);
        // Add a listener to the client
        client.getEventManager().addCVSListener(
                new BasicListener());

        // Create the checkOut command
        CheckoutCommand command = new CheckoutCommand();
        
        // Set the module you would like to check out        
        command.setModule(modulo);

        // Specify the rest of your options
        command.setRecursive(true);
        command.setPruneDirectories(true);
        
        try {
            // Create our Global options
            GlobalOptions goptions = new GlobalOptions();
            goptions.setCheckedOutFilesReadOnly(false);
            goptions.setCVSRoot(cvsRoot.toString());
            client.executeCommand(command, goptions);
        }
        catch (CommandException e) {
            e.printStackTrace();
        }
        finally {
            try {
				connection.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
	
}
