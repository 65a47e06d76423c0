package galrefen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

final class ImageButtonListener implements ActionListener
{
private ImageEditor owner; 

  ImageButtonListener(ImageEditor owner_)
    {
      owner = owner_;
    }

  /**
   * Files under the base images folder are stored relative, for example "images/x.png" or
   * "images/sub/x.png"; other files keep their full path.
   */
  public final void actionPerformed(ActionEvent e)
    {

      final JFileChooser fc = new JFileChooser();
      File currentDir = new File(CMainClass.dataDir, "images");
      fc.setCurrentDirectory(currentDir);

      // Show it.
      int returnVal = fc.showOpenDialog(null);

      // Process the results.
      if (returnVal == JFileChooser.APPROVE_OPTION) 
        {
          String currentPath = currentDir.getAbsolutePath();
          String imagePath = fc.getSelectedFile().getPath();

          String text;
          // The separator after the folder keeps a sibling folder whose name starts with "images"
          // outside; sub folders stay in the stored path.
          if (imagePath.startsWith(currentPath + File.separator))
            text = "images" + imagePath.substring(currentPath.length());
          else
            text = fc.getSelectedFile().getPath();

          // Backslashes become forward slashes so stored paths look the same on every platform.
          owner.textField.setText(text.replace('\\', '/'));
        }
    }
}
