// Stand-in for the host's document manager contract: here only how a new file meets an existing one.
package blackboard.platform.contentsystem.manager;

import blackboard.base.BbEnum;

public interface IDocumentManager
{
    final class DuplicateFileHandling extends BbEnum
    {
        public static final DuplicateFileHandling Replace = new DuplicateFileHandling("Replace");

        private DuplicateFileHandling(String name)
        {
            super(name);
        }
    }
}
