// Stand-in for Tencent VAP (com.tencent.qgame.animplayer), which no registry serves: a tap on a source of
// the playing animation.
package com.tencent.qgame.animplayer.inter;

import com.tencent.qgame.animplayer.mix.Resource;

public interface OnResourceClickListener {
    void onClick(Resource resource);
}
