# Debian's aapt (API 29) has no android:lStar, so aar-res.py drops it and R lacks ColorStateListItem_android_lStar, which
# androidx.core reads. Puts android.R.attr.lStar back into each R's ColorStateListItem, after the framework attributes.
import os, re, sys
for root, _, files in os.walk(sys.argv[1]):
    for f in files:
        p = os.path.join(root, f)
        t = open(p, encoding='utf-8').read()
        m = re.search(r'int\[\] ColorStateListItem = \{\s*([^}]*)\}', t)
        if not m or 'ColorStateListItem_android_lStar' in t:
            continue
        ids = [i.strip() for i in m.group(1).split(',') if i.strip()]
        pos = len([i for i in ids if i.startswith('0x01')])
        ids.insert(pos, 'android.R.attr.lStar')
        t = t[:m.start(1)] + ', '.join(ids) + '\n        ' + t[m.end(1):]
        t = re.sub(r'(int ColorStateListItem_\w+ = )(\d+);', lambda n: n.group(1) + str(int(n.group(2)) + (int(n.group(2)) >= pos)) + ';', t)
        t = t.replace('public static final int ColorStateListItem_alpha',
                      'public static final int ColorStateListItem_android_lStar = %d;\n        public static final int ColorStateListItem_alpha' % pos, 1)
        open(p, 'w', encoding='utf-8').write(t)
