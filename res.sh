#!/bin/bash
# Run by Maven before compiling: fetches the Android libraries listed in $1, puts their classes in
# target/classes, compiles their and the app's resources with aapt2 and writes each R.
set -e
mkdir -p target/classes && cd target
if [ ! -f libs/packages ]; then
    mkdir -p libs/res
    # Their POMs name the AARs they need as jars, so each library is fetched alone.
    for lib in $1; do
        IFS=: read g a v t <<< "$lib"
        deps+="<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>${t:-aar}</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done
    echo "<project><modelVersion>4.0.0</modelVersion><groupId>l</groupId><artifactId>l</artifactId><version>1</version><dependencies>$deps</dependencies></project>" > libs/pom.xml
    mvn -q -f libs/pom.xml dependency:copy-dependencies -DoutputDirectory=.
    for f in libs/*.jar; do unzip -qo $f -d classes; done
    for f in libs/*.aar; do
        d=${f%.aar}
        unzip -qo $f -d $d
        if [ -f $d/classes.jar ]; then unzip -qo $d/classes.jar -d classes; fi
        if [ -d $d/res ]; then aapt2 compile --dir $d/res -o libs/res/${d#libs/}.zip; fi
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
    done
    echo ${packages#:} > libs/packages
fi
aapt2 compile --dir ../src/main/res -o app.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --manifest ../src/main/AndroidManifest.xml \
    -o app.ap_ --java gen --auto-add-overlay $(printf -- '-R %s ' libs/res/*.zip) -R app.zip \
    --extra-packages $(cat libs/packages) -A ../src/main/assets
