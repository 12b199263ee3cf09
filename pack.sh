# Packs src/main/res, the npm fonts and R.java's ids into target/resources.ap_; args: android-all jar, androidx.test monitor AAR
set -e
g=target/res
rm -rf $g && mkdir -p $g/values $g/raw
awk 'BEGIN{print "<resources>"} /class [a-z]+ \{/{t=$5} /static int/{n=$4; if(t=="style") gsub("_",".",n); printf "<public type=\"%s\" name=\"%s\" id=\"0x%x\"/>\n",t,n,$6} END{print "</resources>"}' src/main/java/ug/moments/ac/R.java > $g/values/public.xml
npm ci
for f in node_modules/@expo-google-fonts/*/*/*.ttf; do cp $f $g/raw/$(echo ${f%.ttf} | tr A-Z/ a-z_ | tr -d @-).ttf; done
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res -S $g --auto-add-overlay -I $1 -F target/resources.ap_
unzip -oq $2 classes.jar -d target
