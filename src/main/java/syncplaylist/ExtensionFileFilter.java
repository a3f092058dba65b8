package syncplaylist;

import java.io.File;
import java.util.ArrayList;

import javax.swing.filechooser.FileFilter;

/**
 * ExtensionFileFilter - File chooser filter that shows folders and the files
 * whose name ends in one of the added extensions, case ignored.
 *
 */
public class ExtensionFileFilter extends FileFilter
{
    private final ArrayList<String> extensions = new ArrayList<>();
    private String description = "";

    public void addExtension(String extension)
    {
        extensions.add("." + extension.toLowerCase());
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    @Override
    public String getDescription()
    {
        return description;
    }

    @Override
    public boolean accept(File f)
    {
        if(f.isDirectory())
        {
            return true;
        }
        String name = f.getName().toLowerCase();
        for(String extension : extensions)
        {
            if(name.endsWith(extension))
            {
                return true;
            }
        }
        return false;
    }
}
