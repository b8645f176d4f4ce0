package elvanor.xq.popup.actions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

import elvanor.utils.resources.EclipseIResources;
import elvanor.utils.resources.FileSystemResources;
import elvanor.xq.ElvaNorXQ;

public class XSDMLtoJavaConverter {

	/**
	 * Result of the last conversion: null on success, otherwise an error message.
	 */
	private String cadena;
	/**
	 * Both stay null unless the user confirmed the replacement warning; conversion reports a null
	 * codeFolder as an error.
	 */
	private File xsdml = null;
	private IFolder codeFolder = null;
	/**
	 * Reader shared by successive getToken calls.
	 */
	private BufferedReader br;
	/**
	 * True while inside a tag; it carries over between getToken calls because a token can end in
	 * the middle of a tag.
	 */
	private boolean ignore = false;
	private String buffNewFile = "";
	/**
	 * Index of the numbered output file currently being written.
	 */
	private int contFile = 0;
	private boolean newFile = false;
	/**
	 * Current brace depth, used as the tab count for indentation.
	 */
	private int contTab = 0;
	
	public XSDMLtoJavaConverter(final Shell shell, final File file, final IFolder folder) {
		
		ElvaNorXQ.log(IStatus.OK, "archivo: " + file.getName());
		boolean answer = false;
		
		// If the folder does not exist, answer stays false and the fields stay null.
		if(folder.exists()) {
			answer = MessageDialog.openConfirm(shell, "File replacement warning", "Please remember that existent files in destination folder will be replaced if necessary");
		}

		if (answer) {
			xsdml = file;
			codeFolder = folder;	
		}
	
	}
	
	
	public String doPerformConversion(final Shell shell) {
		
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
	
		try {
			// Runs forked and cancellable; the result travels back through the cadena field.
			dialog.run(true, true, new IRunnableWithProgress(){
							
				public void run(IProgressMonitor monitor) {
					monitor.beginTask("Generating code...", IProgressMonitor.UNKNOWN);
					cadena = conversion(monitor);
					try {
						removeUnnecessaryFiles(codeFolder, monitor);
					} catch (CoreException e) {
						ElvaNorXQ.log(IStatus.ERROR, e.getMessage());
					}
					monitor.done();
				}
				
		    });
		} catch (InvocationTargetException e) {
			return e.getMessage();
		} catch (InterruptedException e) {
			return e.getMessage();
		}
		
		return this.cadena;
	}
	
	
	private String conversion(final IProgressMonitor monitor) {
		
		if(codeFolder == null) return "The output folder couldn't be created";
		
		FileReader fr;
		try {
			fr = new FileReader(xsdml);
		} catch (FileNotFoundException e1) {
			return e1.getMessage();
		}
		monitor.worked(1);
		
		List<FileWriter> fw = new ArrayList<FileWriter>(); 
	
		br = new BufferedReader(fr);
		
		try {
			
			// Primero, procesamos el xsdml para extraer los múltiples ficheros.
			// Fase 1: Extraer los ficheros y eliminar las etiquetas.
			FileWriter aux = new FileWriter(codeFolder.getLocation().toString() + "/class" + contFile + ".java");
			fw.add(aux);
			// The first token always goes to class0.java; renameClassFiles later deletes that
			// file.
			String token=getToken();
			if (token!=null&&!token.equals(""))
				fw.get(contFile).write(token);
			monitor.worked(1);
			while ((token=getToken())!= null) {
				if(newFile == true) {
					fw.get(contFile).close();
					contFile++;
					aux = new FileWriter(codeFolder.getLocation().toString() + "/class" + contFile + ".java");
					fw.add(aux);
					newFile = false;
				}
				fw.get(contFile).write(token);
			}
			fw.get(contFile).close();
			fr.close();
		
			for (int i=0;i<fw.size();i++) {
				fw.get(i).close();
			}
			monitor.worked(1);
			
			// Segundo, cambiamos todos los nombres de las clases y los metemos en su paquete correspondiente
			codeFolder.refreshLocal(IResource.DEPTH_INFINITE, monitor);
			monitor.worked(1);
				
			// fw.size() is the number of numbered files written, so renaming covers class0 up to
			// the last index.
			List<File> fileList = renameClassFiles(codeFolder, fw.size(), monitor);
			sortClassesByPackages(codeFolder, fileList);
			
		} catch (IOException e) {
			return e.getMessage();
		} catch (CoreException e) {
			return e.getMessage();
		}
		monitor.worked(1);
		return null;
	
	}
	

	/**
	 * Returns the text up to the next '<', or null at end of input. Characters between '<' and '>'
	 * are dropped. Outside tags, a line break follows each ';', '{' and '}', and the next line is
	 * indented by the brace depth. For example, "a{b;}" becomes "a{\n\tb;\n\t}\n\n". Returns ""
	 * when everything read was tag text.
	 */
	private String getToken() throws IOException {
		List<Character> token = new ArrayList<Character>();
		int buff = br.read();
		updateBuffNewFile((char)buff);
		if (buff == -1) return null;
		
		if ((char)buff=='<') {
			ignore = true;
		}
		
		// The first character is added as is, without the line-break handling applied in the loop.
		if (!ignore) token.add((char)buff); 

		while (((buff = br.read())!= -1)&&((char)buff != '<')) {
			updateBuffNewFile((char)buff);
			if ((char)buff=='<') {
				ignore = true;
			}
	
			if (!ignore) {
				
				if ((char)buff != '}') {
					token.add((char)buff);
				}
				// The depth drops before the line break is added, so the tabs after a '}' match
				// the enclosing level.
				if ((char)buff == '}') {
					if(contTab > 0) {
						contTab--;
					}
					token.add((char)buff);
					token.add('\n');
				}
				if ((char)buff == '{') {
					contTab++;
				}
				if (((char)buff == ';')||((char)buff == '{')||((char)buff == '}')) {
					token.add('\n');
					for (int i = 0; i < contTab; i++) {
						token.add('\t');
					}
				}
			}
			if ((char)buff == '>') {
				ignore = false;
			}
		}
		
		// The loop consumed the '<' that ended the token, so it is recorded here and the next call
		// starts inside the tag.
		if((char)buff == '<') {
			updateBuffNewFile((char)buff);
			ignore = true;
		}
		
		if(token.isEmpty()) return "";
		
		char[] tokenChr = new char[token.size()];
		for (int i = 0 ; i < token.size() ; i++) {
			tokenChr[i] = token.get(i);
		}
		return String.valueOf(tokenChr);
		
	}
	
	private void updateBuffNewFile(char caracter) throws IOException {
		if (buffNewFile.length() == 5) {
			buffNewFile = buffNewFile.substring(1) + caracter;
		} else {
			buffNewFile += caracter;
		}
		if (buffNewFile.equals("<file")) {
			newFile = true;
			contTab = 0;
		}
	}
	
	/**
	 * Deletes class0.java, which holds text read before the first file switch. For each later
	 * index up to num-1, copies classN.java to a file named after its public class in the same
	 * folder. For example, num = 3 yields copies of class1 and class2. Files without a public
	 * class line are skipped. The numbered originals are then removed.
	 */
	private List<File> renameClassFiles(IFolder folder, int num, IProgressMonitor monitor) throws CoreException, IOException {
		int i = 0;
		List<File> fileList = new ArrayList<File>();
		
		IResource ifile = folder.findMember("class"+i+".java"); 
		folder.refreshLocal(IResource.DEPTH_INFINITE, null);
		monitor.worked(1);
		
		while (i < num) {
			if (i > 0) {
				
				File file = EclipseIResources.ifileToFile((IFile)ifile);
				if (file.isFile()) {
	
					String name = getClassNameFromFile(file);
					if (name != null) {
						
						// Strips the file name from the location to get the folder path with a
						// trailing separator.
						String newName = ifile.getLocation().toString().substring(0,ifile.getLocation().toString().lastIndexOf(ifile.getName()));
						newName +=  name + ".java";
						File newFile = new File(newName);
						FileSystemResources.copy(file, newFile);
						fileList.add(newFile);						
					}
				}
			} else {
				ifile.refreshLocal(IResource.DEPTH_INFINITE, null);
				ifile.delete(true, null);
			}
			i++;
			folder.refreshLocal(IResource.DEPTH_INFINITE, null);
			ifile = folder.findMember("class"+i+".java"); 
			monitor.worked(1);
			
		}
		
		removeUnnecessaryFiles(folder, monitor);
		monitor.worked(1);
		
		return fileList;
	}

	
	/**
	 * Creates each missing package folder from the top down, copies the file into the deepest one,
	 * and deletes the flat copy. Files with no package line are left in place.
	 */
	private void sortClassesByPackages(IFolder folder, List<File> fileList) throws IOException, CoreException {		
		
		List<IFolder> folderList = new ArrayList<IFolder>(); 
		
		for (int i = 0; i < fileList.size(); i++) {
		
			folderList = getPackageStructure(folder, fileList.get(i));
			
			// Ahora copiamos el fichero a su sitio
			if (folderList.size() > 0) {
				for (int j = 0; j < folderList.size(); j++) {
					if(!folderList.get(j).exists()) {
						folderList.get(j).create(true, true, null);
					}
				}
				File newFile = new File(folderList.get(folderList.size()-1).getLocation()+"/"+fileList.get(i).getName());
				FileSystemResources.copy(fileList.get(i), newFile);
				
				System.gc();
				fileList.get(i).delete();		
			}
		}
	}

	
	/**
	 * Reads lines until one starts with "package" or "public class". For "package a.b.c;" it
	 * returns folders a, a/b and a/b/c under the given folder. The list is empty when there is no
	 * package line or the file is missing.
	 */
	private List<IFolder> getPackageStructure(IFolder folder, File file) throws IOException {
		
		// Primero accedemos al fichero y cargamos las estructuras de carpetas.
		List<IFolder> folderList = new ArrayList<IFolder>();
		
		if(file.exists()) {

			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
			
			String line = br.readLine();
			
			while(!line.startsWith("package")) {
				line = br.readLine();
				if(line.startsWith("public class")) {
					break; // en este caso no hay paquete
				}
			}
			
			if (line.startsWith("package ")) {
				List<String> packageNames = new ArrayList<String>();
				String remain = line.substring(8);
				// The trailing space leaves a non-empty remainder after the final ';', so the loop
				// ends when getNextFolderName finds no separator.
				remain += " ";
				
				line = getNextFolderName(remain);
				
				do {
					if (line!=null) packageNames.add(line);
					if (remain.contains(".")) {
						remain=remain.substring(remain.indexOf('.')+1);
					} else
					if (remain.contains(";")) {
						remain=remain.substring(remain.indexOf(';')+1);
					}
					line = getNextFolderName(remain);
				} while (line!=null);
				
				if (packageNames.size() > 0) {
					for (int i = 0; i < packageNames.size(); i++) {
						folderList.add(folder.getFolder(new Path(getPackagePath(packageNames, i))));
					}
					return folderList;
				} else {
					return folderList;
				}
			}
			
		}
		
		return folderList;
	}
	
	
	/**
	 * Returns the text before the first '.', or if there is none, before the first ';'; null when
	 * neither is present.
	 */
	private String getNextFolderName(String inString) {
		if (inString.contains(".")) return inString.substring(0,inString.indexOf('.'));
		else if (inString.contains(";")) return inString.substring(0,inString.indexOf(';'));
		else return null;
	}

	
	/**
	 * Joins the first item+1 names, each with a leading '/'; item 1 of [a, b, c] gives "/a/b".
	 */
	private String getPackagePath(List<String> pack, int item) {
		String path = "";
		for(int i=0; i <= item; i++) {
			path += "/" + pack.get(i);
		}
		return path;
	}

	/**
	 * Deletes class1.java, class2.java and so on, stopping at the first missing number; class0 is
	 * not touched here. deleteOnExit also registers each file for removal when the JVM exits.
	 */
	public void removeUnnecessaryFiles(IFolder folder, IProgressMonitor monitor) throws CoreException {
		int i = 1;
		IResource resource;
		
		while((resource = folder.findMember("class"+i+".java")) != null) {
			resource.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
			
			File file = new File(resource.getLocation().toString());
			if (file.isFile()) {
				System.gc();
				file.delete();
				file.deleteOnExit();
			}
			i++;
			monitor.worked(1);
		}
		
	} 
	
	
	private String getClassNameFromFile(File file) throws IOException {
		String className = null;
		
		FileReader fr = new FileReader(file);
		BufferedReader br = new BufferedReader(fr);
		String line;
		
		while ((line=br.readLine())!=null) {
			if (line.startsWith("public class ")) {
				// Takes the text after "public class " up to the next space, for example "Foo"
				// from "public class Foo extends Bar {".
				className = line.substring(13).substring(0,line.substring(13).indexOf(' '));
				break;
			}
		}
		
		fr.close();
		br.close();
		
		return className;
	}

	public IFolder getCodeFolder() {
		return codeFolder;
	}


	public void setCodeFolder(IFolder codeFolder) {
		this.codeFolder = codeFolder;
	}
	
	/**
	 * Reports whether any numbered file class0 to class(contFile-1) is still in the folder; false
	 * when no file switch ever occurred.
	 */
	public boolean areThereDirtyClasses(IFolder folder) {

		if(contFile == 0) return false;
		else {
			int i = 0;
			
			do {
				IResource resource = folder.findMember("class"+i+".java");
				if (resource != null) return true;
				i++;
			} while (i<contFile);
			
			return false;
		}
	}
	
}
